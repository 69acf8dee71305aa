// Stand-in for the host's GAVCoordinate: a plugin's Maven groupId, artifactId and version.
package org.sonatype.plugin.metadata;

public class GAVCoordinate
{
  private final String groupId;

  private final String artifactId;

  private final String version;

  public GAVCoordinate(final String groupId, final String artifactId, final String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }
}
