// Stand-in for the host's AbstractNexusPlexusResource: a resource that answers errors in the host's error form.
package org.sonatype.nexus.rest;

import org.sonatype.plexus.rest.resource.AbstractPlexusResource;
import org.sonatype.plexus.rest.resource.error.ErrorMessage;
import org.sonatype.plexus.rest.resource.error.ErrorResponse;

public abstract class AbstractNexusPlexusResource
    extends AbstractPlexusResource
{
  protected ErrorResponse getNexusErrorResponse(final String id, final String msg) {
    final ErrorMessage message = new ErrorMessage();
    message.setId(id);
    message.setMsg(msg);
    final ErrorResponse response = new ErrorResponse();
    response.addError(message);
    return response;
  }
}
