/*
 * Listens on the event bus for repository item events and successful authentication events and
 * passes each client's IP, user ID, user agent and event time to the IP tracker. Both handlers may
 * run concurrently and share one private store step. That step drops events whose message cannot
 * be built.
 */
package com.telralix.nexus.licensing.api.access;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.auth.NexusAuthenticationEvent;
import org.sonatype.nexus.events.EventSubscriber;
import org.sonatype.nexus.proxy.events.RepositoryItemEvent;

/**
 * Event inspector, that catches {@link RepositoryItemEvent} and {@link NexusAuthenticationEvent} events
 * and is stored for future use as collected by tracker.
 */
@Singleton
@Named("UserIPEventInspector")
public class UserIPEventInspector
    implements EventSubscriber
{
  /**
   * The tracker variant bound under the name "h2".
   */
  @Inject
  @Named("h2")
  private UserIPTracker usersIpTracker;

  @AllowConcurrentEvents
  @Subscribe
  public void inspectRepositoryItemEvent(final RepositoryItemEvent evt) {
    final Map<String, Object> context = evt.getItemContext();
    // Repository item events carry the client details as entries in the item context, keyed by
    // these request attribute names.
    store((String) context.get("request.address"),
        (String) context.get("request.user"),
        (String) context.get("request.agent"),
        evt.getEventDate());
  }

  @AllowConcurrentEvents
  @Subscribe
  public void inspectAuthenticationEvent(final NexusAuthenticationEvent evt) {
    // Failed logins are ignored, so only authenticated access is recorded.
    if (evt.isSuccessful()) {
      store(evt.getClientInfo().getRemoteIP(), evt.getClientInfo().getUserid(), evt.getClientInfo().getUserAgent(),
          evt.getEventDate());
    }
  }

  private void store(final String remoteIP, final String userid, final String userAgent, final Date timestamp) {
    final UITMessage message = UITMessage.create(remoteIP, userid, userAgent, timestamp);
    // When UITMessage.create returns null, nothing is stored.
    if (message != null) {
      usersIpTracker.store(message);
    }
  }
}
