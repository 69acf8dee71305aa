package com.telralix.nexus.licensing.api.access;

import java.util.Date;
import java.util.Objects;

/**
 * One access to record: from which IP, by which user and agent, and when. Immutable, equal by value.
 */
public final class UITMessage
{
  private final String ip;

  private final String userId;

  private final String userAgent;

  private final Date timestamp;

  private UITMessage(final String ip, final String userId, final String userAgent, final Date timestamp) {
    this.ip = ip;
    this.userId = userId;
    this.userAgent = userAgent;
    this.timestamp = new Date(timestamp.getTime());
  }

  /**
   * @return the message, or null when the IP or the timestamp is missing, as there is nothing to record then.
   */
  public static UITMessage create(final String ip, final String userId, final String userAgent,
                                  final Date timestamp)
  {
    if (ip == null || timestamp == null) {
      return null;
    }
    return new UITMessage(ip, userId, userAgent, timestamp);
  }

  public String getIp() {
    return ip;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public Date getTimestamp() {
    return new Date(timestamp.getTime());
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof UITMessage)) {
      return false;
    }
    final UITMessage other = (UITMessage) o;
    return ip.equals(other.ip) && Objects.equals(userId, other.userId) && Objects.equals(userAgent, other.userAgent)
        && timestamp.equals(other.timestamp);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ip, userId, userAgent, timestamp);
  }

  @Override
  public String toString() {
    return "UITMessage{ip='" + ip + "', userId='" + userId + "', userAgent='" + userAgent + "', timestamp="
        + timestamp + "}";
  }
}
