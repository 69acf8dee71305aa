// Stand-in for Restlet 1.1's Reference: a request URI and the base (the resource's own path) it was routed by.
package org.restlet.data;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Reference
{
  private final String baseUri;

  private final String uri;

  public Reference(final String baseUri, final String uri) {
    this.baseUri = baseUri;
    this.uri = uri;
  }

  /**
   * The query, without its "?", or null when there is none.
   */
  public String getQuery() {
    final int index = uri.indexOf('?');
    return index < 0 ? null : uri.substring(index + 1);
  }

  public String getRemainingPart() {
    return getRemainingPart(false, true);
  }

  /**
   * The part of the URI after the base, or null when the URI does not start with the base.
   */
  public String getRemainingPart(final boolean decode, final boolean query) {
    if (!uri.startsWith(baseUri)) {
      return null;
    }
    String remaining = uri.substring(baseUri.length());
    if (!query && remaining.indexOf('?') >= 0) {
      remaining = remaining.substring(0, remaining.indexOf('?'));
    }
    return decode ? URLDecoder.decode(remaining, StandardCharsets.UTF_8) : remaining;
  }

  @Override
  public String toString() {
    return uri;
  }
}
