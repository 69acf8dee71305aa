// Stand-in for the host's UiContributor: gives the host's UI what a plugin adds to it.
package org.sonatype.nexus.plugins.ui.contribution;

public interface UiContributor
{
  UiContribution contribute(boolean debug);

  /**
   * What the host's UI loads for one plugin: its coordinates, in debug form or not.
   */
  class UiContribution
  {
    private final String groupId;

    private final String artifactId;

    private final boolean debug;

    public UiContribution(final String groupId, final String artifactId, final boolean debug) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.debug = debug;
    }

    @Override
    public String toString() {
      return groupId + ":" + artifactId + (debug ? " (debug)" : "");
    }
  }
}
