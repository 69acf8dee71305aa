// Stand-in for the host's ApplicationConfiguration: where its working directories lie.
package org.sonatype.nexus.configuration.application;

import java.io.File;

public interface ApplicationConfiguration
{
  File getWorkingDirectory(String key);
}
