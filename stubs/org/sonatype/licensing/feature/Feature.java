// Stand-in for the licensing library's Feature: a licensed feature, by name.
package org.sonatype.licensing.feature;

public class Feature
{
  private final String name;

  private final String description;

  public Feature(final String name, final String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
