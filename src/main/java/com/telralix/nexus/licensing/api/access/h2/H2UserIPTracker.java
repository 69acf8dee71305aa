/*
 * Adapts the tracker interface onto an H2DatabaseManager, which owns the database and its write
 * queue. The constructor starts the database under a fixed name, and the shutdown hook closes it
 * when the container destroys the singleton. store hands each message to the manager's queue. The
 * two set readers turn an SQLException into a logged warning and an empty set, while toCSV passes
 * straight through.
 */
package com.telralix.nexus.licensing.api.access.h2;

import com.telralix.nexus.licensing.api.access.UITMessage;
import com.telralix.nexus.licensing.api.access.UserIPTracker;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.sisu.PreDestroy;
import org.slf4j.Logger;

/**
 * Tracker that keeps the accesses in the H2 database of {@link H2DatabaseManager}: started when the tracker is
 * created, shut down when the host stops.
 */
@Named("h2")
@Singleton
public class H2UserIPTracker
    implements UserIPTracker
{
  /**
   * Tests build the database's lock file name from this constant, so renaming it moves the files
   * they look for.
   */
  public static final String DATABASE_NAME = "useripdb";

  private final H2DatabaseManager databaseManager;

  private final Logger log;

  @Inject
  public H2UserIPTracker(final H2DatabaseManager databaseManager, final Logger log)
      throws IOException
  {
    this.databaseManager = databaseManager;
    this.log = log;
    // Runs during injection, so an IOException here fails creation of the tracker itself.
    databaseManager.startup(DATABASE_NAME);
  }

  @PreDestroy
  public void shutdown() {
    databaseManager.shutdown();
  }

  public void store(final UITMessage message) {
    // A refused offer loses the access for good, and the caller is not told.
    if (!databaseManager.offer(message)) {
      log.warn("Access queue is full, access not recorded: {}", message);
    }
  }

  public Set<UITMessage> get() {
    try {
      return databaseManager.get();
    }
    catch (SQLException e) {
      // On failure readers get an empty set, which looks the same as a database with no entries.
      log.warn("Reading the accesses: {}", e.getMessage());
      return Collections.emptySet();
    }
  }

  public Set<String> getUniqueIPAddresses() {
    try {
      return databaseManager.getUniqueIPAddresses();
    }
    catch (SQLException e) {
      log.warn("Reading the IP addresses: {}", e.getMessage());
      return Collections.emptySet();
    }
  }

  public CharSequence toCSV(final Date date) {
    return databaseManager.toCSV(date);
  }
}
