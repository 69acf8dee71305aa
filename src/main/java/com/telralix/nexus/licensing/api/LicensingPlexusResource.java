/*
 * Serves the /licensing REST resource, which reports, installs and removes the product license.
 * GET reads the installed license from the product license manager into a response DTO, using
 * "N/A" for missing values. It also reports the number of distinct client IPs from the access
 * tracker as the licensed user count. POST hands exactly one uploaded file to LicenseUtil for
 * installation, and DELETE asks the license manager to uninstall. XStream is set up so that the
 * two DTO types can be serialized.
 */
package com.telralix.nexus.licensing.api;

import com.telralix.nexus.licensing.AbstractCommercialApplicationStatusSource;
import com.telralix.nexus.licensing.NexusLicenseKey;
import com.telralix.nexus.licensing.api.access.UserIPTracker;
import com.telralix.nexus.licensing.api.dto.LicenseContentResponseDTO;
import com.telralix.nexus.licensing.api.dto.LicenseContentsDTO;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.fileupload.FileItem;
import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.ProductLicenseManager;
import org.sonatype.plexus.rest.resource.AbstractPlexusResource;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

/**
 * Retrieves the details of a license
 */
@Named("LicensingPlexusResource")
@Singleton
@Path("/licensing")
@Produces({ "application/xml", "application/json" })
@Consumes({ "application/xml", "application/json" })
public class LicensingPlexusResource
    extends AbstractPlexusResource
    implements PlexusResource
{
  // Renders a date as the full weekday name, the full month name, the day without padding and the
  // four-digit year; used for the effective and expiration dates.
  private static final SimpleDateFormat FORMAT = new SimpleDateFormat("EEEE, MMMM d, yyyy");

  private ProductLicenseManager productLicensingManager;

  private UserIPTracker tracker;

  private LicenseUtil licenseUtil;

  private AbstractCommercialApplicationStatusSource statusSource;

  // Injected from the nexus.license.service.url property, or its default when the property is
  // unset, and copied unchanged into every GET response.
  private String licenseServiceUrl;

  @SuppressWarnings("unused")
  public LicensingPlexusResource() {
    // Throws on every call, so working instances only come from the injected constructor.
    throw new RuntimeException("Don't use this constructor, it's only for enunciate");
  }

  @Inject
  public LicensingPlexusResource(final LicenseUtil licenseUtil, final ProductLicenseManager productLicensingManager,
      final AbstractCommercialApplicationStatusSource statusSource, final UserIPTracker tracker,
      @Named("${nexus.license.service.url:-https://links.vendor.example/products/licensing}") final String licenseServiceUrl) {
    // Marks the resource as modifiable so that the POST and DELETE handlers accept requests, not
    // only GET.
    this.setModifiable(true);
    this.licenseUtil = licenseUtil;
    this.productLicensingManager = productLicensingManager;
    this.statusSource = statusSource;
    this.tracker = tracker;
    this.licenseServiceUrl = licenseServiceUrl;
  }

  public List<Variant> getVariants() {
    List<Variant> variants = new ArrayList<>();

    // Offers HTML and JSON representations for content negotiation.
    variants.add(new Variant(MediaType.TEXT_HTML));
    variants.add(new Variant(MediaType.APPLICATION_JSON));

    return variants;
  }

  @Override
  public void configureXStream(XStream xstream) {
    super.configureXStream(xstream);

    final Class<?>[] licenseTypes = new Class<?>[]{
        LicenseContentResponseDTO.class,
        LicenseContentsDTO.class
    };

    // XStream rejects types that are not explicitly allowed, so both DTOs must be listed here or
    // serializing the GET response would fail; processAnnotations then applies their XStream
    // annotations.
    xstream.allowTypes(licenseTypes);
    xstream.processAnnotations(licenseTypes);
  }

  public Object getPayloadInstance() {
    // No request body is parsed into an object; the POST receives multipart file items instead.
    return null;
  }

  public boolean acceptsUpload() {
    // Returning true routes multipart uploads to upload(), which receives the parsed file items.
    return true;
  }

  public PathProtectionDescriptor getResourceProtection() {
    // Requires HTTP basic authentication and the nexus:licensing permission for every method on
    // this path.
    return new PathProtectionDescriptor("/licensing", "authcBasic,perms[nexus:licensing]");
  }

  public String getResourceUri() {
    return "/licensing";
  }

  /**
   * Retrieves the details of an existing license
   */
  @GET
  @ResourceMethodSignature(output = LicenseContentResponseDTO.class)
  public Object get(Context context, Request request, Response response, Variant variant)
      throws ResourceException
  {
    LicenseContentResponseDTO dto = new LicenseContentResponseDTO();
    NexusLicenseKey license = null;
    try {
      // A LicensingException from here or from any later call jumps to the fallback block, which
      // replaces all fields with placeholder values.
      license = (NexusLicenseKey) productLicensingManager.getLicenseDetails();

      // Each optional contact field becomes "N/A" when the license leaves it null.
      dto.getData().setContactCountry(license.getContactCountry() != null ? license.getContactCountry() : "N/A");

      dto.getData().setContactEmail(license.getContactEmailAddress() != null ? license.getContactEmailAddress() : "N/A");

      dto.getData().setContactPhone(license.getContactTelephone() != null ? license.getContactTelephone() : "N/A");

      dto.getData().setContactCompany(license.getContactCompany() != null ? license.getContactCompany() : "N/A");

      dto.getData().setContactName(license.getContactName() != null ? license.getContactName() : "N/A");

      dto.getData().setMaxLicensedUsers(Integer.toString(license.getLicensedUsers()));
      dto.getData().setEffectiveDate(
          license.getEffectiveDate() != null ? FORMAT.format(license.getEffectiveDate()) : "N/A"
      );

      dto.getData().setExpirationDate(
          license.getExpirationDate() != null ? FORMAT.format(license.getExpirationDate()) : "N/A"
      );

      StringBuffer sb = new StringBuffer();
      // Joins the feature descriptions with "; " separators; for features A and B the buffer holds
      // "A; B; " before trimming.
      for (Iterator<Feature> iterator = license.getFeatureSet().iterator(); iterator.hasNext(); ) {
        Feature feature = iterator.next();

        sb.append(feature.getDescription());

        sb.append("; ");
      }

      // Drops the trailing "; " so the example becomes "A; B"; with no features the buffer stays
      // empty and the license type is an empty string.
      if (sb.length() > 1) {
        sb.setLength(sb.length() - 2);
      }

      dto.getData().setLicenseType(sb.toString());

      dto.getData().setLicenseServiceUrl(licenseServiceUrl);

      // The machine fingerprint is sent only while the system status reports a trial license.
      if (statusSource.getSystemStatus().isTrialLicense()) {
        dto.getData().setFingerprint(licenseUtil.getFingerprint());
      }
    }
    catch (LicensingException e) {
      // Fallback used when no license details can be read, reported as "Not licensed" with zero
      // allowed users.
      getLogger().debug("Unable to retrieve license details", e);

      dto.getData().setContactCountry("N/A");
      dto.getData().setContactEmail("N/A");
      dto.getData().setContactPhone("N/A");
      dto.getData().setContactCompany("N/A");
      dto.getData().setContactName("N/A");
      dto.getData().setEffectiveDate("N/A");
      dto.getData().setExpirationDate("N/A");
      dto.getData().setLicenseType("Not licensed");
      dto.getData().setMaxLicensedUsers("0");
      dto.getData().setLicensedUserCount("0");
    }

    // Runs on both paths, so the user count is always the number of distinct IPs the tracker has
    // recorded, replacing the "0" set in the fallback.
    dto.getData().setLicensedUserCount(Integer.toString(tracker.getUniqueIPAddresses().size()));

    return dto;
  }

  /**
   * Installs a license
   */
  @POST
  @ResourceMethodSignature
  public Object upload(Context context, Request request, Response response, List<FileItem> files)
      throws ResourceException
  {
    // Exactly one uploaded file is accepted; zero or several files yield a 400 response.
    if (files.size() == 0) {
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "License file not uploaded.");
    }

    if (files.size() > 1) {
      throw new PlexusResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Too many files uploaded.");
    }

    FileItem licenseFile = files.iterator().next();

    try {
      // An IOException while reading or installing the stream becomes a 500 response whose message
      // includes the cause.
      this.licenseUtil.install(licenseFile.getInputStream());
    }
    catch (IOException e) {
      getLogger().error("Unable to handle license file properly.", e);
      throw new PlexusResourceException(
          Status.SERVER_ERROR_INTERNAL,
          "Unable to handle license file properly: " + e.getMessage(),
          e
      );
    }

    // A successful install returns no response body.
    return null;
  }

  /**
   * Uninstalls a license.
   */
  @DELETE
  @ResourceMethodSignature
  public void delete(Context context, Request request, Response response)
      throws ResourceException
  {
    try {
      // An uninstall failure is logged and turned into a 500 response.
      productLicensingManager.uninstallLicense();
    }
    catch (LicensingException e) {
      getLogger().error("Unable to properly uninstall license.", e);

      throw new PlexusResourceException(
          Status.SERVER_ERROR_INTERNAL,
          "Unable to properly uninstall license.",
          e
      );
    }

    return;
  }
}
