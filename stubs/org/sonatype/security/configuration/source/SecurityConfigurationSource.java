// Stand-in for the host's SecurityConfigurationSource: where its security settings are read.
package org.sonatype.security.configuration.source;

import org.sonatype.security.configuration.model.SecurityConfiguration;

public interface SecurityConfigurationSource
{
  SecurityConfiguration getConfiguration();
}
