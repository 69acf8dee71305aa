/*
 * Owns the H2 database that records client access, one row per IP, user and user agent. startup()
 * must run first: it opens or creates the database file, creates the table and the bounded message
 * queue, and starts a writer thread and a deleter thread, all sharing one JDBC connection. Events
 * enter through offer() and are written in batches by the writer. The reads flush the writer and
 * deleter first, so that queued entries are visible. shutdown() stops and joins both threads
 * before it closes the connection.
 */
package com.telralix.nexus.licensing.api.access.h2;

import com.google.common.collect.Sets;
import com.telralix.nexus.licensing.api.access.UITMessage;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.h2.Driver;
import org.h2.tools.Csv;
import org.slf4j.Logger;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.nexus.util.file.DirSupport;
import org.sonatype.security.configuration.source.SecurityConfigurationSource;

/**
 * H2 module dedicated DB "manager", that manages all H2 DB contained things based on
 * common purpose: handle user access events and to be able to report them as needed.
 */
@Singleton
@Named
public class H2DatabaseManager
{
  /**
   * Capacity of the message queue; the writer flushes early once a third of it, 3333 messages, is
   * queued.
   */
  public static final int QUEUE_LIMIT = 10 * 1000;

  private final Logger log;

  private final ApplicationConfiguration applicationConfiguration;

  private final SecurityConfigurationSource securityConfigurationSource;

  private H2DBWriter writer;

  private H2DBDeleter deleter;

  private BlockingQueue<UITMessage> messageQueue;

  private File database;

  private Connection connection;

  /**
   * Set only after startup has created the threads, so a shutdown before a successful startup does
   * nothing.
   */
  private boolean running = false;

  @Inject
  public H2DatabaseManager(final ApplicationConfiguration applicationConfiguration,
                           @Named("static") final SecurityConfigurationSource securityConfigurationSource,
                           final Logger log)
  {
    this.log = log;
    this.applicationConfiguration = applicationConfiguration;
    this.securityConfigurationSource = securityConfigurationSource;
  }

  /**
   * Dumps a table into CSV.
   *
   * @param date only entries newer than this are reported.
   */
  public CharSequence toCSV(final Date date) {
    try {
      final PreparedStatement stmt = connection
          .prepareStatement("select ip,user_id,user_agent,entryDate from USERS_IPS_TRACKER where entryDate > ? "
              + "order by DISPOSITION");
      try {
        stmt.setTimestamp(1, new Timestamp(date.getTime()));
        final ResultSet rs = stmt.executeQuery();
        final StringWriter writer = new StringWriter();
        // Writes a header line and one line per row; the buffer is returned as it is, and a SQL
        // failure returns null.
        Csv.getInstance().write(writer, rs);
        return writer.getBuffer();
      }
      finally {
        stmt.close();
      }
    }
    catch (SQLException e) {
      log.debug("Creating CSV: " + e.getMessage());
      return null;
    }
  }

  /**
   * Tries to place a message into the queue.
   *
   * @return true if the message was added, false if the queue is full.
   */
  public boolean offer(final UITMessage message) {
    // Does not block; when 10000 messages are waiting the message is dropped and false is
    // returned.
    return messageQueue.offer(message);
  }

  public void startup(final String databaseName)
      throws IOException
  {
    // The database lives under the "access" working directory; H2 stores it as the given name plus
    // ".h2.db", the file renamed below.
    database = new File(applicationConfiguration.getWorkingDirectory("access"), databaseName);
    DirSupport.mkdir(database.getParentFile().toPath());

    try {
      loadDB();
    }
    catch (ClassNotFoundException e) {
      // fatal, no driver available
      throw new IllegalStateException("Could not start up H2DatabaseManager components, no H2 database drivers present?", e);
    }
    catch (SQLException onlyLog) {
      // Recovers from a database that cannot be opened by moving its file aside with a timestamp
      // suffix and starting a new empty database; a second failure is wrapped in an IOException.
      log.warn("Database corrupt, starting with empty access DB ({})", onlyLog.getMessage());
      try {
        new File(database.getAbsolutePath() + ".h2.db")
            .renameTo(new File(database.getAbsolutePath() + ".h2.db.corrupt." + new Date().getTime()));
        loadDB();
      }
      catch (Exception e) {
        throw new IOException("Could not start up H2DatabaseManager components!", e);
      }
    }

    // The queue and threads are created only after the connection exists, because both threads
    // receive it in their constructors.
    messageQueue = new LinkedBlockingDeque<UITMessage>(QUEUE_LIMIT);
    writer = new H2DBWriter(log, connection, messageQueue, securityConfigurationSource);
    deleter = new H2DBDeleter(log, connection);
    running = true;
    deleter.start();
    writer.start();
  }

  private void loadDB()
      throws ClassNotFoundException, SQLException
  {
    Driver.load();

    connection = DriverManager.getConnection("jdbc:h2:" + database.getAbsolutePath(), "sa", "");
    connection.setAutoCommit(true);

    final Statement stmt = connection.createStatement();
    // The primary key on ip, user_id and user_agent lets the writer's MERGE keep one row per
    // combination, and the auto-increment disposition column orders the rows; user_agent is NOT
    // NULL, so the writer substitutes a default for a missing agent.
    stmt.executeUpdate("create table IF NOT EXISTS users_ips_tracker ("
        + "disposition INT AUTO_INCREMENT NOT NULL, "
        + "entryDate TIMESTAMP NOT NULL, "
        + "ip VARCHAR(45) NOT NULL, "
        + "user_id VARCHAR(100) NOT NULL, "
        + "user_agent VARCHAR(1000) NOT NULL, "
        + "PRIMARY KEY(ip, user_id, user_agent) )");
    stmt.close();
    connection.commit();
  }

  public void shutdown() {
    if (!running) {
      return;
    }
    // Both threads are stopped before either is joined; the writer's stopThread flushes the queue
    // one last time.
    writer.stopThread();
    deleter.stopThread();

    joinAndNeglectInterruption(writer);
    joinAndNeglectInterruption(deleter);

    try {
      if (connection != null) {
        connection.close();
      }
    }
    catch (SQLException e) {
      // A failure to close the connection is ignored, and the finally block still unloads the
      // driver.
      return;
    }
    finally {
      Driver.unload();
    }
  }

  protected void joinAndNeglectInterruption(final Thread t) {
    try {
      t.join();
    }
    catch (InterruptedException e) {
      // neglect
    }
  }

  /**
   * Finds the user last recorded for the given IP.
   *
   * @return the user ID or null
   */
  public static String findUser(final Connection connection, final String ip)
      throws SQLException
  {
    PreparedStatement stmt = connection
        .prepareStatement("select USER_ID from USERS_IPS_TRACKER where ip=? ORDER BY disposition DESC");
    try {
      stmt.setString(1, ip);
      ResultSet rs = stmt.executeQuery();
      String user = null;
      if (rs.next()) {
        user = rs.getString(1);
      }
      return user;
    }
    finally {
      stmt.close();
    }
  }

  /**
   * Returns all unique IP addresses recorded.
   */
  public Set<String> getUniqueIPAddresses()
      throws SQLException
  {
    final Set<String> ips = Sets.newHashSet();
    // Pending queue entries are written first so that they count toward the distinct IPs.
    forceWriterAndDeleterToRun();
    final PreparedStatement stmt = connection
        .prepareStatement("select DISTINCT IP from USERS_IPS_TRACKER");
    try {
      final ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        ips.add(rs.getString(1));
      }
      return ips;
    }
    finally {
      stmt.close();
    }

  }

  /**
   * Returns all recorded entries.
   */
  public Set<UITMessage> get()
      throws SQLException
  {
    final Set<UITMessage> entries = Sets.newHashSet();
    // Flushes the queue the same way before reading; the newest rows are read first.
    forceWriterAndDeleterToRun();
    final PreparedStatement stmt = connection
        .prepareStatement("select IP, USER_ID, USER_AGENT, ENTRYDATE from USERS_IPS_TRACKER ORDER BY disposition DESC");
    try {
      final ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        entries.add(UITMessage.create(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4)));
      }
      return entries;
    }
    finally {
      stmt.close();
    }
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * An IT/debug method: empties the queue into DB immediately.
   */
  @Deprecated
  public void writeQueue() {
    writer.writeQueue();
  }

  /**
   * An IT/debug method: if there were anything to purge, it will purge it.
   */
  @Deprecated
  public void forcePurge()
      throws InterruptedException
  {
    deleter.forceRun();
  }

  /**
   * An interruption ends the forced runs early and is ignored, so the caller still queries the
   * database.
   */
  private void forceWriterAndDeleterToRun() {
    try {
      writer.forceRun();
      deleter.forceRun();
    }
    catch (InterruptedException e) {
      // neglect
    }
  }
}
