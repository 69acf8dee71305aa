/*
 * Starts one host for the whole class through a ClassRule and queries it over real HTTP on its
 * port. The two wizard pages must be served as HTML carrying the plugin version taken from the
 * plugin.version system property. Service, content and repository paths must answer 402. Paths the
 * licensing filter passes fall through to 404, because nothing in the host serves them.
 */
package com.telralix.nexus.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The plugin started in the host example, seen over HTTP with the license invalid.
 */
public class HostExampleTest
{
  @ClassRule
  public static final TestHost HOST = new TestHost();

  private static HttpResponse<String> get(final String path) throws Exception {
    return HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI.create("http://localhost:" + HOST.host.getPort() + path)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  @Test
  public void licensingPagesAnswerWhileTheServiceIsRefused() throws Exception {
    for (String page : new String[]{"/licensing/activate.html", "/licensing/request.html"}) {
      final HttpResponse<String> response = get(page);
      assertEquals(page, 200, response.statusCode());
      assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/html"));
      assertTrue(response.body(), response.body().contains("licensing plugin " + System.getProperty("plugin.version")));
      assertTrue(response.body(),
          response.body().contains("href=\"https://licensing.vendor.example/nexus/form/trial\""));
    }
    // The licensing REST resource is itself behind the filter, so it answers 402 even though its
    // own pages answer 200.
    assertEquals(402, get("/service/local/licensing").statusCode());
  }

  @Test
  public void licensingFilterRefusesServiceContentAndRepositoryRequestsOnly() throws Exception {
    // passed by the filter, and served by nothing here
    for (String path : new String[]{"/service/rapture/session", "/service/local/status", "/service/extdirect",
        "/service/rest/beta/system/license", "/service/rest/v1/system/license/x", "/index.html"}) {
      // 404 shows the filter let the request through, since a path it guards answers 402 while the
      // license is invalid.
      assertEquals(path, 404, get(path).statusCode());
    }
    // The bare /service is refused too, so the filter matches the prefix itself as well as paths
    // under it.
    for (String path : new String[]{"/service", "/service/local/csv_access_data", "/content/groups/public",
        "/repository/central/x.jar"}) {
      assertEquals(path, 402, get(path).statusCode());
    }
  }
}
