// Stand-in for the host's UiContributionBuilder: builds a plugin's UI contribution.
package org.sonatype.nexus.plugins.ui.contribution;

import org.sonatype.nexus.plugins.ui.contribution.UiContributor.UiContribution;

public class UiContributionBuilder
{
  private final String groupId;

  private final String artifactId;

  /**
   * The owner argument is ignored in this stub, which keeps only the coordinates, unlike the
   * host's builder, which uses the owner to find the plugin's script resources.
   */
  public UiContributionBuilder(final Object owner, final String groupId, final String artifactId) {
    this.groupId = groupId;
    this.artifactId = artifactId;
  }

  public UiContribution build(final boolean debug) {
    return new UiContribution(groupId, artifactId, debug);
  }
}
