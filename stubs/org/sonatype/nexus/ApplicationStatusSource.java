// Stand-in for the host's ApplicationStatusSource: where the host's system status is read.
package org.sonatype.nexus;

public interface ApplicationStatusSource
{
  SystemStatus getSystemStatus();
}
