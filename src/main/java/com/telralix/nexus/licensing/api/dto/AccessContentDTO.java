package com.telralix.nexus.licensing.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One recorded access: the IP address, its date formatted for reading and as epoch milliseconds.
 */
@XStreamAlias("accessContent")
public class AccessContentDTO
{
  private String ipAddress;

  private String date;

  private long timestamp;

  public void setIpAddress(final String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public void setDate(final String date) {
    this.date = date;
  }

  public void setTimestamp(final long timestamp) {
    this.timestamp = timestamp;
  }
}
