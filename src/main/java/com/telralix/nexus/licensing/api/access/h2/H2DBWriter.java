package com.telralix.nexus.licensing.api.access.h2;

import com.telralix.nexus.licensing.api.access.UITMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.sonatype.security.configuration.source.SecurityConfigurationSource;

/**
 * Writer that periodically empties the message queue of {@link H2DatabaseManager} into DB, where they are "stored".
 */
public class H2DBWriter
    extends AbstractH2DBDaemonThread
{
  /**
   * Size of messageQueue at which it is written out before the write period has passed.
   */
  public static final int THRESHOLD = H2DatabaseManager.QUEUE_LIMIT
      / 3;

  /**
   * Period in ms after which messageQueue is flushed to DB. If messageQueue reaches THRESHOLD size during this
   * interval, it is stored earlier.
   */
  public static final int WRITE_PERIOD = 10000;

  /**
   * User agent value stored when a message has none, as the column must be non-null.
   */
  public static final String NO_USER_AGENT = "";

  private final BlockingQueue<UITMessage> messageQueue;

  private final SecurityConfigurationSource securityConfigurationSource;

  /**
   * IP -> UserID cache, in access order, to not hit the DB in every event for every IP.
   */
  private LinkedHashMap<String, String> ipUserCache = new LinkedHashMap<String, String>(100, 0.75f, true);

  /**
   * Time stamp (as milliseconds) of last writeQueue run. Used to determine is the message queue should be run before
   * it reach {@link #THRESHOLD} sized
   */
  private long lastWriteTstamp;

  public H2DBWriter(final Logger logger, final Connection connection,
                    final BlockingQueue<UITMessage> messageQueue,
                    final SecurityConfigurationSource securityConfigurationSource)
  {
    super(logger, H2DBWriter.class.getSimpleName(), connection);
    // Starting the period at construction keeps the first loop pass from writing before
    // WRITE_PERIOD has elapsed.
    this.lastWriteTstamp = System.currentTimeMillis(); // init it with construction
    this.messageQueue = messageQueue;
    this.securityConfigurationSource = securityConfigurationSource;
  }

  protected void doRun()
      throws InterruptedException
  {
    // Either trigger flushes: the queue holding THRESHOLD (10000 / 3 = 3333) messages or more, or
    // more than WRITE_PERIOD ms since the last write. Otherwise the thread checks again after half
    // a second.
    if (messageQueue.size() >= THRESHOLD || (lastWriteTstamp + WRITE_PERIOD) < System.currentTimeMillis()) {
      // write the queue is above THRESHOLD or "periodic" signal happens (last writeQueue run too far toward in past)
      writeQueue();
    }
    else {
      Thread.sleep(500);
    }
  }

  protected synchronized void writeQueue() {
    // Reset even when the queue is empty, so an idle queue does not cause a write attempt on every
    // loop.
    lastWriteTstamp = System.currentTimeMillis();

    if (messageQueue.isEmpty()) {
      return;
    }

    List<UITMessage> toBeWritten = new ArrayList<UITMessage>(messageQueue.size() + 100);
    // Moves everything queued at this moment; messages offered afterwards wait for the next run.
    messageQueue.drainTo(toBeWritten);
    PreparedStatement stmt = null;
    try {
      // Merge matches on the table's primary key (ip, user_id, user_agent), so a repeated triple
      // updates its row rather than adding a duplicate.
      stmt = getConnection()
          .prepareStatement(
              "merge into USERS_IPS_TRACKER (ip, user_id, user_agent, entryDate, disposition) VALUES (?, ?, ?, ?, null)");
      int counter = 0;
      for (UITMessage message : toBeWritten) {
        String recordedUserId = message.getUserId();
        final String anon = securityConfigurationSource.getConfiguration().getAnonymousUsername();

        // This is "Anonymous", let's see is there any real user access from same IP^.
        if (recordedUserId == null || recordedUserId.equals(anon)) {
          // A null or anonymous user ID is replaced by the user last recorded for the same IP,
          // taken from the cache first and then the DB. If neither knows one, the anonymous name
          // is kept.
          if (ipUserCache.containsKey(message.getIp())) {
            recordedUserId = ipUserCache.get(message.getIp());
          }
          else {
            try {
              recordedUserId = H2DatabaseManager.findUser(getConnection(), message.getIp());
              if (recordedUserId == null) {
                recordedUserId = anon;
              }
            }
            catch (SQLException e) {
              getLogger().debug("Error findUser: " + e.getMessage(), e);
              // A lookup failure falls back to the anonymous name instead of aborting the batch.
              recordedUserId = anon;
            }
          }
        }

        // The resolved ID is cached, including the anonymous name, so later messages from this IP
        // skip the DB lookup.
        ipUserCache.put(message.getIp(), recordedUserId);

        stmt.setString(1, message.getIp());
        stmt.setString(2, recordedUserId);
        final String userAgent = message.getUserAgent();
        // user_agent is NOT NULL in the schema, hence the substitute.
        stmt.setString(3, userAgent == null ? NO_USER_AGENT : userAgent);
        stmt.setTimestamp(4, new Timestamp(message.getTimestamp().getTime()));
        stmt.addBatch();
        counter++;
        // Batches are sent every 100 rows. For example, 250 messages go as 100, 100 and a final 50
        // below.
        if (counter % 100 == 0) {
          final int[] records = stmt.executeBatch();
          getLogger().debug("Executed UIPTracker batch insert, {} statements executed", records.length);
          counter = 0;
        }
      }
      if (counter != 0) {
        final int[] records = stmt.executeBatch();
        getLogger().debug("Executed UIPTracker batch insert, {} statements executed", records.length);
      }
      purgeIpUserCacheIfNeeded();
    }
    catch (SQLException e) {
      // Errors are logged at debug level; messages already drained are not returned to the queue.
      getLogger().debug("Error storing entries: " + e.getMessage(), e);
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          getLogger().debug("Error closing statement: " + e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Removes the least recently used entries from the cache, so that it holds at most 1000 items.
   */
  private void purgeIpUserCacheIfNeeded() {
    // Caps the cache at 1000 entries. With 1050 entries the 50 least recently accessed are
    // removed, because the map is in access order and iteration starts at the eldest entry.
    int itemsToPurge = ipUserCache.size() - 1000;
    if (itemsToPurge <= 0) {
      return;
    }
    final Iterator<Map.Entry<String, String>> it = ipUserCache.entrySet().iterator();
    while (it.hasNext() && itemsToPurge-- > 0) {
      it.next();
      it.remove();
    }
  }

  @Override
  public void stopThread() {
    // Flushes queued messages before the thread stops, so messages pending at shutdown are
    // written.
    writeQueue();
    super.stopThread();
  }

  /**
   * Writes the queue right away, ignoring the write period.
   */
  void forceRun()
      throws InterruptedException
  {
    // A zero timestamp makes the period check pass, so doRun writes whatever is queued regardless
    // of THRESHOLD.
    this.lastWriteTstamp = 0;
    doRun();
  }
}
