// Stand-in for the host's SecurityConfiguration: the security settings, of which the plugin reads the anonymous user.
package org.sonatype.security.configuration.model;

public class SecurityConfiguration
{
  private final String anonymousUsername;

  public SecurityConfiguration(final String anonymousUsername) {
    this.anonymousUsername = anonymousUsername;
  }

  public String getAnonymousUsername() {
    return anonymousUsername;
  }
}
