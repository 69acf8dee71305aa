/*
 * Drives access tracking end to end: events are posted on the host's EventBus as the host posts
 * them, then read back through the tracker or the REST resources. Reads go through the tracker
 * bound under the name h2. Since the rule is an instance field, each test gets its own rule and
 * host, and one test's entries cannot reach another's. The resources are called directly with
 * Restlet objects rather than over HTTP.
 */
package com.telralix.nexus.licensing;

import static com.telralix.nexus.licensing.TestHost.request;
import static com.telralix.nexus.licensing.TestHost.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.telralix.nexus.bootstrap.example.HostExample;
import com.telralix.nexus.licensing.api.AccessDataPlexusResource;
import com.telralix.nexus.licensing.api.CsvAccessDataPlexusResource;
import com.telralix.nexus.licensing.api.LicensingPlexusResource;
import com.telralix.nexus.licensing.api.access.UITMessage;
import com.telralix.nexus.licensing.api.access.UserIPTracker;
import com.telralix.nexus.licensing.api.access.h2.H2DatabaseManager;
import com.telralix.nexus.licensing.api.access.h2.H2UserIPTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.Variant;
import org.sonatype.nexus.auth.ClientInfo;
import org.sonatype.nexus.auth.NexusAuthenticationEvent;
import org.sonatype.nexus.proxy.events.RepositoryItemEvent;
import org.sonatype.plexus.rest.resource.PlexusResource;

/**
 * Recording accesses from the host's events, and reporting them: each test on a host of its own.
 */
public class AccessTrackingTest
{
  @Rule
  public final TestHost test = new TestHost();

  private HostExample host;

  private UserIPTracker tracker;

  @Before
  public void start() throws Exception {
    host = test.host;
    // The name h2 matches the @Named binding on H2UserIPTracker.
    tracker = host.injector.getInstance(Key.get(UserIPTracker.class, Names.named("h2")));
  }

  /**
   * Every login carries the fixed agent curl/8, which is why recorded logins show that agent.
   */
  private void login(final String user, final String ip, final boolean successful) {
    host.injector.getInstance(EventBus.class)
        .post(new NexusAuthenticationEvent(new ClientInfo(user, ip, "curl/8"), successful));
  }

  private RepositoryItemEvent itemAccess(final String user, final String ip, final String agent) {
    final ImmutableMap.Builder<String, Object> context = ImmutableMap.builder();
    context.put("request.user", user).put("request.agent", agent);
    // ImmutableMap rejects null values, so a missing address is left out of the context rather
    // than put as null.
    if (ip != null) {
      context.put("request.address", ip);
    }
    final RepositoryItemEvent event = new RepositoryItemEvent(context.build());
    host.injector.getInstance(EventBus.class).post(event);
    return event;
  }

  private static Date daysAgo(final int days) {
    return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
  }

  private static Object get(final PlexusResource resource, final String uri) throws Exception {
    // Asks for XML with a bare Context and Response; no HTTP request is made.
    return resource.get(new Context(), request(uri, uri, null), new Response(), new Variant(MediaType.APPLICATION_XML));
  }

  @Test
  public void successfulLoginsAndItemAccessesWithAnAddressAreRecorded() {
    login("alice", "10.0.0.1", true);
    itemAccess("bob", "10.0.0.2", "Maven/3.8");
    // A failed login is expected to leave no entry.
    login("mallory", "10.0.0.3", false);
    // Without request.address this access has no IP, so no message is recorded for it.
    itemAccess("carol", null, "Maven/3.8");
    // anonymous, from the address where alice logged in
    itemAccess("anonymous", "10.0.0.1", "Maven/3.8");

    final Set<String> recorded = new HashSet<String>();
    for (UITMessage message : tracker.get()) {
      recorded.add(message.getIp() + " " + message.getUserId() + " " + message.getUserAgent());
    }
    // Three entries: alice's login, bob's access, and the anonymous access credited to alice with
    // agent Maven/3.8, since her login came from 10.0.0.1. Mallory and carol are absent.
    assertEquals(Set.of("10.0.0.1 alice curl/8", "10.0.0.2 bob Maven/3.8", "10.0.0.1 alice Maven/3.8"), recorded);
  }

  @Test
  public void databaseIsClosedWhenTheHostStops() throws Exception {
    final File lock = new File(test.work.getRoot(), "access/" + H2UserIPTracker.DATABASE_NAME + ".lock.db");
    // H2 keeps the .lock.db file while the database is open, so its absence after stop shows the
    // tracker's shutdown ran.
    assertTrue(lock.exists());
    host.stop();
    assertFalse(lock.exists());
  }

  @Test
  public void deleterPurgesEntriesOlderThanItsRetention() {
    tracker.store(UITMessage.create("10.0.1.1", "old", "curl/8", daysAgo(400)));
    tracker.store(UITMessage.create("10.0.1.2", "recent", "curl/8", daysAgo(40)));
    assertEquals(Set.of("10.0.1.2"), tracker.getUniqueIPAddresses());
  }

  @Test
  public void detailsCountTheDistinctAddressesRecorded() throws Exception {
    login("alice", "10.0.2.1", true);
    login("alice", "10.0.2.2", true);
    itemAccess("bob", "10.0.2.2", "Maven/3.8");
    final LicensingPlexusResource resource = host.injector.getInstance(LicensingPlexusResource.class);
    final String details = xml(resource, get(resource, "/licensing"));
    assertTrue(details, details.contains("<licensedUserCount>2</licensedUserCount>"));
  }

  @Test
  public void accessListShowsEachAccessWithItsDate() throws Exception {
    final Date date = itemAccess("bob", "10.0.3.1", "Maven/3.8").getEventDate();
    final AccessDataPlexusResource resource = host.injector.getInstance(AccessDataPlexusResource.class);
    final String list = xml(resource, get(resource, "/access_data"));
    // The readable date uses the default locale's full weekday and month names. It sits beside the
    // epoch milliseconds of the same event date, with the indentation XStream gives nested
    // elements.
    assertTrue(list, list.contains("<ipAddress>10.0.3.1</ipAddress>\n"
        + "      <date>" + new SimpleDateFormat("EEEE, MMMM d, yyyy").format(date) + "</date>\n"
        + "      <timestamp>" + date.getTime() + "</timestamp>"));
  }

  @Test
  public void csvExportHoldsTheLast30Days() throws Exception {
    itemAccess("bob", "10.0.4.1", "Maven/3.8");
    // 31 days old, just outside the 30-day export window, so only bob's row should follow the
    // header.
    tracker.store(UITMessage.create("10.0.4.2", "carol", "curl/8", daysAgo(31)));
    // the export reads what the writer has written; the debug method writes the queue now
    host.injector.getInstance(H2DatabaseManager.class).writeQueue();
    final Representation csv = (Representation) get(host.injector.getInstance(CsvAccessDataPlexusResource.class),
        "/csv_access_data");
    assertEquals("text/csv", csv.getMediaType().getName());
    assertTrue(csv.isDownloadable());
    assertEquals("access_data.csv", csv.getDownloadName());
    final String[] lines = csv.getText().split("\r?\n");
    // One header line and one data row; the split accepts both CRLF and LF endings.
    assertEquals(2, lines.length);
    assertEquals("\"IP\",\"USER_ID\",\"USER_AGENT\",\"ENTRYDATE\"", lines[0]);
    // Only the prefix is checked, leaving the date column's exact text open.
    assertTrue(lines[1], lines[1].startsWith("\"10.0.4.1\",\"bob\",\"Maven/3.8\","));
  }
}
