/*
 * Serves the IP tracker's data as a downloadable UTF-8 CSV file, behind basic authentication and
 * the nexus:licensing permission. The tracker builds the CSV text itself from a cutoff date; this
 * class only computes that cutoff, 30 days before the request time, and wraps the text in a
 * download representation.
 */
package com.telralix.nexus.licensing.api;

import com.google.common.base.Preconditions;
import com.telralix.nexus.licensing.api.access.UserIPTracker;
import com.telralix.nexus.licensing.api.dto.AccessContentResponseDTO;
import com.telralix.nexus.licensing.api.dto.LicenseContentResponseDTO;
import com.telralix.nexus.licensing.api.dto.LicenseContentsDTO;
import com.thoughtworks.xstream.XStream;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.restlet.Context;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.ResourceException;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;
import org.sonatype.plexus.rest.resource.AbstractPlexusResource;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;

@Path("/csv_access_data")
@Produces({"application/xml", "application/json"})
@Consumes({"application/xml", "application/json"})
@Named("CsvAccessDataPlexusResource")
@Singleton
public class CsvAccessDataPlexusResource 
    extends AbstractPlexusResource 
{
  // Registered once when the class loads, so every response reuses the same text/csv media type.
  private final static MediaType TEXT_CSV = MediaType.register("text/csv", "Comma-Separated Values (CSV)");
  private final UserIPTracker tracker;

  @Inject
  public CsvAccessDataPlexusResource(final UserIPTracker tracker) {
    this.tracker = Preconditions.checkNotNull(tracker);
    
    setModifiable(true);
  }
  
  @Override
  public void configureXStream(XStream xstream) {
    super.configureXStream(xstream);

    Class<?>[] classes = new Class<?>[]{LicenseContentResponseDTO.class,
        LicenseContentsDTO.class};
    xstream.allowTypes(classes);
    xstream.processAnnotations(classes);
  }

  @Override
  public Object getPayloadInstance() {
    return null;
  }

  @Override
  public PathProtectionDescriptor getResourceProtection() {
    return new PathProtectionDescriptor("/csv_access_data", "authcBasic,perms[nexus:licensing]");
  }

  @Override
  public String getResourceUri() {
    return "/csv_access_data";
  }
  
  @GET
  @ResourceMethodSignature(output = AccessContentResponseDTO.class)
  public Object get(final Context context, final Request request, final Response response, final Variant variant) throws ResourceException 
  {    
    final Calendar cal = Calendar.getInstance();
    // DAY_OF_YEAR arithmetic rolls over month and year boundaries, so a request in early January
    // yields a cutoff in the previous December.
    cal.add(Calendar.DAY_OF_YEAR, -30);
    // The null argument leaves the representation's language unset. UTF-8 is declared so that
    // non-ASCII characters in the CSV are decoded correctly.
    final StringRepresentation representation = new StringRepresentation(
        tracker.toCSV(cal.getTime()), TEXT_CSV, null, CharacterSet.UTF_8);
    // Marking the representation downloadable with a name makes Restlet send it as an attachment,
    // so browsers save access_data.csv instead of rendering it.
    representation.setDownloadable(true);
    representation.setDownloadName("access_data.csv");
    
    return representation;
  }
}
