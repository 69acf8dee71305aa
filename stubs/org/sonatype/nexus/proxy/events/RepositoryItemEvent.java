// Stand-in for the host's RepositoryItemEvent: an access to a repository item, with its request context.
package org.sonatype.nexus.proxy.events;

import java.util.Date;
import java.util.Map;

public class RepositoryItemEvent
{
  private final Map<String, Object> itemContext;

  private final Date eventDate = new Date();

  public RepositoryItemEvent(final Map<String, Object> itemContext) {
    this.itemContext = itemContext;
  }

  public Map<String, Object> getItemContext() {
    return itemContext;
  }

  public Date getEventDate() {
    return eventDate;
  }
}
