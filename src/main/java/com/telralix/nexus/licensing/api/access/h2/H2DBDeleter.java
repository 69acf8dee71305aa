package com.telralix.nexus.licensing.api.access.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Deleter that periodically removes the entries older than {@link #RETENTION_DAYS} from DB.
 */
public class H2DBDeleter
    extends AbstractH2DBDaemonThread
{
  /**
   * Days an entry is kept; more than the 30 days that the CSV export reports.
   */
  public static final int RETENTION_DAYS = 90;

  /**
   * Period in ms after which old entries are deleted again.
   */
  public static final long DELETE_PERIOD = TimeUnit.HOURS.toMillis(1);

  /**
   * Time stamp (as milliseconds) of the last purge; zero, so the first pass purges at once.
   */
  private long lastPurgeTstamp;

  public H2DBDeleter(final Logger logger, final Connection connection) {
    super(logger, H2DBDeleter.class.getSimpleName(), connection);
  }

  protected void doRun()
      throws InterruptedException
  {
    if (lastPurgeTstamp + DELETE_PERIOD < System.currentTimeMillis()) {
      purge();
    }
    else {
      Thread.sleep(500);
    }
  }

  protected synchronized void purge() {
    lastPurgeTstamp = System.currentTimeMillis();
    final long cutOff = lastPurgeTstamp - TimeUnit.DAYS.toMillis(RETENTION_DAYS);
    try (PreparedStatement stmt = getConnection()
        .prepareStatement("delete from USERS_IPS_TRACKER where entryDate < ?")) {
      stmt.setTimestamp(1, new Timestamp(cutOff));
      getLogger().debug("Deleted {} UIPTracker entries older than {} days", stmt.executeUpdate(), RETENTION_DAYS);
    }
    catch (SQLException e) {
      getLogger().debug("Error deleting entries: " + e.getMessage(), e);
    }
  }

  /**
   * Purges right away, ignoring the period.
   */
  void forceRun()
      throws InterruptedException
  {
    this.lastPurgeTstamp = 0;
    doRun();
  }
}
