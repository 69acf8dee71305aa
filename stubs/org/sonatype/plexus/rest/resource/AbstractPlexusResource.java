// Stand-in for the host REST bridge's AbstractPlexusResource: XML and JSON variants, no upload, 405 for what a
// resource does not handle.
package org.sonatype.plexus.rest.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.thoughtworks.xstream.XStream;
import org.apache.commons.fileupload.FileItem;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPlexusResource
    implements PlexusResource
{
  private final Logger logger = LoggerFactory.getLogger(getClass());

  protected Logger getLogger() {
    return logger;
  }

  /**
   * The stand-in host serves GET to every resource and POST and DELETE to those that handle them, so the
   * resource's flags are not kept.
   */
  public void setReadable(final boolean readable) {
  }

  public void setModifiable(final boolean modifiable) {
  }

  public void setRequireStrictChecking(final boolean requireStrictChecking) {
  }

  public List<Variant> getVariants() {
    return new ArrayList<Variant>(
        Arrays.asList(new Variant(MediaType.APPLICATION_XML), new Variant(MediaType.APPLICATION_JSON)));
  }

  public boolean acceptsUpload() {
    return false;
  }

  public void configureXStream(final XStream xstream) {
  }

  public Object get(final Context context, final Request request, final Response response, final Variant variant)
      throws ResourceException
  {
    throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, null, null);
  }

  public Object upload(final Context context, final Request request, final Response response,
                       final List<FileItem> files)
      throws ResourceException
  {
    throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, null, null);
  }

  public void delete(final Context context, final Request request, final Response response)
      throws ResourceException
  {
    throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, null, null);
  }
}
