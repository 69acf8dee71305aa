// Stand-in for the host's BaseUrlHolder: the base URL of the request being served, per thread.
package org.sonatype.nexus.web;

public final class BaseUrlHolder
{
  private static final ThreadLocal<String> BASE_URL = new ThreadLocal<String>();

  private BaseUrlHolder() {
  }

  public static void set(final String baseUrl) {
    BASE_URL.set(baseUrl);
  }

  public static String get() {
    return BASE_URL.get();
  }

  public static void unset() {
    BASE_URL.remove();
  }
}
