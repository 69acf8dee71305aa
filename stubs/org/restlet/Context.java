// Stand-in for Restlet 1.1's Context: the attributes that the host hands to its resources.
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context
{
  private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
