// Stand-in for the host REST bridge's PlexusResource: a resource that the host serves at /service/local plus its URI.
package org.sonatype.plexus.rest.resource;

import java.util.List;

import com.thoughtworks.xstream.XStream;
import org.apache.commons.fileupload.FileItem;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;

public interface PlexusResource
{
  Object getPayloadInstance();

  String getResourceUri();

  PathProtectionDescriptor getResourceProtection();

  List<Variant> getVariants();

  boolean acceptsUpload();

  void configureXStream(XStream xstream);

  Object get(Context context, Request request, Response response, Variant variant) throws ResourceException;

  Object upload(Context context, Request request, Response response, List<FileItem> files) throws ResourceException;

  void delete(Context context, Request request, Response response) throws ResourceException;
}
