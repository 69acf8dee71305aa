// Stand-in for the host's NexusAuthenticationEvent: a login attempt, posted when it happens.
package org.sonatype.nexus.auth;

import java.util.Date;

public class NexusAuthenticationEvent
{
  private final ClientInfo clientInfo;

  private final boolean successful;

  private final Date eventDate = new Date();

  public NexusAuthenticationEvent(final ClientInfo clientInfo, final boolean successful) {
    this.clientInfo = clientInfo;
    this.successful = successful;
  }

  public ClientInfo getClientInfo() {
    return clientInfo;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public Date getEventDate() {
    return eventDate;
  }
}
