// Stand-in for Restlet 1.1's ResourceException: a failure that carries the HTTP status to answer with.
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException
    extends Exception
{
  private final Status status;

  public ResourceException(final Status status, final String message, final Throwable cause) {
    super(message != null ? message : status.toString(), cause);
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
