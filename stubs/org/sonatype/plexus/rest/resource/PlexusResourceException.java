// Stand-in for the host REST bridge's PlexusResourceException: a failure whose result object is the answer's body.
package org.sonatype.plexus.rest.resource;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

public class PlexusResourceException
    extends ResourceException
{
  private final Object resultObject;

  public PlexusResourceException(final Status status, final String message) {
    this(status, message, null, null);
  }

  public PlexusResourceException(final Status status, final Object resultObject) {
    this(status, null, null, resultObject);
  }

  public PlexusResourceException(final Status status, final String message, final Object resultObject) {
    this(status, message, null, resultObject);
  }

  public PlexusResourceException(final Status status, final String message, final Throwable cause) {
    this(status, message, cause, null);
  }

  public PlexusResourceException(final Status status, final String message, final Throwable cause,
                                 final Object resultObject)
  {
    super(status, message, cause);
    this.resultObject = resultObject;
  }

  public Object getResultObject() {
    return resultObject;
  }
}
