// Stand-in for the host's Hc4Provider: hands out Apache HttpClient 4 clients.
package org.sonatype.nexus.apachehttpclient;

import org.apache.http.client.HttpClient;

public interface Hc4Provider
{
  HttpClient createHttpClient();
}
