package com.telralix.nexus.licensing.api.access;

import java.util.Date;
import java.util.Set;

/**
 * Records who accessed the server, from which IP address and agent, and reports it.
 */
public interface UserIPTracker
{
  void store(UITMessage message);

  Set<UITMessage> get();

  Set<String> getUniqueIPAddresses();

  /**
   * @param date only entries newer than this are reported.
   */
  CharSequence toCSV(Date date);
}
