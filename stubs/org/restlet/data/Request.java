// Stand-in for Restlet 1.1's Request: what the host's REST bridge hands to a resource.
package org.restlet.data;

import org.restlet.resource.Representation;

public class Request
{
  private final Reference rootRef;

  private final Reference resourceRef;

  private final Representation entity;

  public Request(final Reference rootRef, final Reference resourceRef, final Representation entity) {
    this.rootRef = rootRef;
    this.resourceRef = resourceRef;
    this.entity = entity;
  }

  public Reference getRootRef() {
    return rootRef;
  }

  public Reference getResourceRef() {
    return resourceRef;
  }

  public Representation getEntity() {
    return entity;
  }
}
