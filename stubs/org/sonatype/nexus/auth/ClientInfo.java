// Stand-in for the host's ClientInfo: who made a request, from which address and agent.
package org.sonatype.nexus.auth;

public class ClientInfo
{
  private final String userid;

  private final String remoteIP;

  private final String userAgent;

  public ClientInfo(final String userid, final String remoteIP, final String userAgent) {
    this.userid = userid;
    this.remoteIP = remoteIP;
    this.userAgent = userAgent;
  }

  public String getUserid() {
    return userid;
  }

  public String getRemoteIP() {
    return remoteIP;
  }

  public String getUserAgent() {
    return userAgent;
  }
}
