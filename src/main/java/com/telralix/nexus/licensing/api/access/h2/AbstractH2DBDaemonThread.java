package com.telralix.nexus.licensing.api.access.h2;

import java.sql.Connection;

import org.slf4j.Logger;

/**
 * Daemon thread working on the H2 database: it calls {@link #doRun()} over and over until {@link #stopThread()}.
 */
public abstract class AbstractH2DBDaemonThread
    extends Thread
{
  private final Logger logger;

  private final Connection connection;

  private volatile boolean running = true;

  protected AbstractH2DBDaemonThread(final Logger logger, final String name, final Connection connection) {
    super(name);
    setDaemon(true);
    this.logger = logger;
    this.connection = connection;
  }

  /**
   * One pass of the work; it sleeps a little when there is nothing to do.
   */
  protected abstract void doRun()
      throws InterruptedException;

  @Override
  public void run() {
    try {
      while (running) {
        doRun();
      }
    }
    catch (InterruptedException e) {
      logger.debug("{} interrupted", getName());
    }
  }

  /**
   * Ends the loop after the pass under way; the thread is not interrupted, so no database work is cut short.
   */
  public void stopThread() {
    running = false;
  }

  protected Logger getLogger() {
    return logger;
  }

  protected Connection getConnection() {
    return connection;
  }
}
