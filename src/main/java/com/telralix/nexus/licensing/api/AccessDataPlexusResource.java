/*
 * Serves the IP tracker's recorded accesses as a list of DTOs in XML or JSON, behind basic
 * authentication and the nexus:licensing permission. The constructor rejects a null tracker, so
 * get can use it without checks. Each GET reads the tracker's current set and converts every entry
 * into one AccessContentDTO.
 */
package com.telralix.nexus.licensing.api;

import com.google.common.base.Preconditions;
import com.telralix.nexus.licensing.api.access.UITMessage;
import com.telralix.nexus.licensing.api.access.UserIPTracker;
import com.telralix.nexus.licensing.api.dto.AccessContentDTO;
import com.telralix.nexus.licensing.api.dto.AccessContentResponseDTO;
import com.telralix.nexus.licensing.api.dto.LicenseContentResponseDTO;
import com.telralix.nexus.licensing.api.dto.LicenseContentsDTO;
import com.thoughtworks.xstream.XStream;

import java.text.SimpleDateFormat;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.plexus.rest.resource.AbstractPlexusResource;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;

/**
 * Resource that lists the User IP Tracker for auditing purposes.
 */
@Path("/access_data")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
@Named("AccessDataPlexusResource")
@Singleton
public class AccessDataPlexusResource
    extends AbstractPlexusResource {

  // Read afresh on every GET; nothing from it is cached in this resource.
  private final UserIPTracker userIPTracker; 

  @Inject
  public AccessDataPlexusResource(final UserIPTracker userIPTracker) {
    this.userIPTracker = Preconditions.checkNotNull(userIPTracker);

    setModifiable(true);
  }
  
  @Override
  public void configureXStream(XStream xstream) {
    super.configureXStream(xstream);

    // These two DTO classes are added to XStream's allowed types and annotation processing, on top
    // of what the base class configures.
    Class<?>[] classes = new Class<?>[]{LicenseContentResponseDTO.class,
        LicenseContentsDTO.class};
    xstream.allowTypes(classes);
    xstream.processAnnotations(classes);
  }

  @Override
  public Object getPayloadInstance() {
    // No payload type is declared, so nothing is unmarshalled from a request body.
    return null;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    return new PathProtectionDescriptor("/access_data", "authcBasic,perms[nexus:licensing]");
  }

  @Override
  public String getResourceUri() {
    return "/access_data";
  }
  
  @GET
  @ResourceMethodSignature(output = AccessContentResponseDTO.class)
  public Object get(final Context context, final Request request, final Response response, final Variant variant) throws ResourceException 
  {    
    final AccessContentResponseDTO dto = new AccessContentResponseDTO();
    final Set<UITMessage> entries = userIPTracker.get();
    // An empty set yields a response DTO with no data entries; entries are added in the set's
    // iteration order.
    for (final UITMessage entry: entries) {
      final AccessContentDTO data = new AccessContentDTO();
      data.setIpAddress(entry.getIp());      
      // A new SimpleDateFormat per entry keeps the non-thread-safe formatter from being shared
      // across concurrent requests on this singleton. The pattern gives the full weekday, full
      // month name, day and four-digit year, in the default locale and time zone.
      data.setDate(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(entry.getTimestamp()));
      // Epoch milliseconds are kept alongside the readable date, which carries no time of day.
      data.setTimestamp(entry.getTimestamp().getTime());
      dto.addData(data);
    }        
    
    return dto;
  }  
}
