// Stand-in for the host's DocumentationBundleSupport: the documentation bundle of the plugin that owns it.
package org.sonatype.nexus.plugin.support;

import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;

public abstract class DocumentationBundleSupport
    extends AbstractDocumentationNexusResourceBundle
{
  private final PluginIdentity owner;

  protected DocumentationBundleSupport(final PluginIdentity owner) {
    this.owner = owner;
  }

  @Override
  public String getPluginId() {
    return owner.getCoordinates().getArtifactId();
  }

  @Override
  public String getDescription() {
    return owner.getCoordinates().getArtifactId() + " API";
  }
}
