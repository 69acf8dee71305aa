// Stand-in for the host's ApplicationLicense: whether a license is required and whether the one held is valid.
package org.sonatype.nexus.common.app;

public interface ApplicationLicense
{
  boolean isRequired();

  boolean isValid();
}
