// Stand-in for the host's PluginIdentity: a plugin's coordinates, its version read from the plugin's pom.properties.
package org.sonatype.nexus.plugin;

import java.io.InputStream;
import java.util.Properties;

import org.sonatype.plugin.metadata.GAVCoordinate;

public class PluginIdentity
{
  private final GAVCoordinate coordinates;

  public PluginIdentity(final String groupId, final String artifactId) throws Exception {
    final Properties properties = new Properties();
    try (InputStream in = getClass()
        .getResourceAsStream(String.format("/META-INF/maven/%s/%s/pom.properties", groupId, artifactId))) {
      if (in == null) {
        throw new IllegalStateException("Missing pom.properties of " + groupId + ":" + artifactId);
      }
      properties.load(in);
    }
    this.coordinates = new GAVCoordinate(groupId, artifactId, properties.getProperty("version"));
  }

  public GAVCoordinate getCoordinates() {
    return coordinates;
  }
}
