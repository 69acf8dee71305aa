// Stand-in for the host's StaticSecurityResourceSupport: the security file named after the plugin that owns it.
package org.sonatype.nexus.plugin.support;

import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.security.realms.tools.AbstractStaticSecurityResource;

public abstract class StaticSecurityResourceSupport
    extends AbstractStaticSecurityResource
{
  private final PluginIdentity owner;

  protected StaticSecurityResourceSupport(final PluginIdentity owner) {
    this.owner = owner;
  }

  @Override
  public String getResourcePath() {
    return "/META-INF/" + owner.getCoordinates().getArtifactId() + "-security.xml";
  }
}
