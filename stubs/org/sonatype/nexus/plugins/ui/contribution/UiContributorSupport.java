// Stand-in for the host's UiContributorSupport: the UI contribution of the plugin that owns it.
package org.sonatype.nexus.plugins.ui.contribution;

import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.plugin.metadata.GAVCoordinate;

public abstract class UiContributorSupport
    implements UiContributor
{
  private final PluginIdentity owner;

  protected UiContributorSupport(final PluginIdentity owner) {
    this.owner = owner;
  }

  @Override
  public UiContribution contribute(final boolean debug) {
    final GAVCoordinate coordinates = owner.getCoordinates();
    return new UiContributionBuilder(owner, coordinates.getGroupId(), coordinates.getArtifactId()).build(debug);
  }
}
