// Stand-in for the licensing library's FeatureSet: the features that a license grants.
package org.sonatype.licensing.feature;

public interface FeatureSet
    extends Iterable<Feature>
{
  boolean hasFeature(Feature feature);
}
