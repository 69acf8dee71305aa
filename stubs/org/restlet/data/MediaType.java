// Stand-in for Restlet 1.1's MediaType: a registered media type, equal to another of the same name.
package org.restlet.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaType
{
  private static final Map<String, MediaType> REGISTRY = new ConcurrentHashMap<String, MediaType>();

  public static final MediaType APPLICATION_JSON = register("application/json", "JavaScript Object Notation");

  public static final MediaType APPLICATION_XML = register("application/xml", "XML document");

  public static final MediaType APPLICATION_XHTML_XML = register("application/xhtml+xml", "XHTML document");

  public static final MediaType TEXT_HTML = register("text/html", "HTML document");

  public static final MediaType TEXT_PLAIN = register("text/plain", "Plain text");

  private final String name;

  private final String description;

  public MediaType(final String name, final String description) {
    this.name = name;
    this.description = description;
  }

  public static MediaType register(final String name, final String description) {
    return REGISTRY.computeIfAbsent(name, key -> new MediaType(key, description));
  }

  /**
   * The registered type of a Content-Type value, its parameters left out.
   */
  public static MediaType valueOf(final String contentType) {
    // A null value throws NullPointerException here, unlike Restlet, which returns null for a null
    // or empty name.
    final String name = contentType.split(";")[0].trim().toLowerCase();
    final MediaType registered = REGISTRY.get(name);
    return registered != null ? registered : new MediaType(name, name);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof MediaType && ((MediaType) other).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name + " (" + description + ")";
  }
}
