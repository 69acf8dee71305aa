/*
 * Installs a product license either from an uploaded file or base64 text (POST) or by fetching it
 * from a remote license service by fingerprint (GET). Both paths first call checkPermission, which
 * reads the current system status. POST then hands the bytes to LicenseUtil.install and refreshes
 * the system status, while GET only returns the fetched license body to the caller. The path
 * itself is anonymous, so checkPermission is the only access check here. POST results and errors
 * are either returned directly or wrapped in an HTML page, depending on the request path.
 */
package com.telralix.nexus.licensing.api;

import com.telralix.nexus.licensing.AbstractCommercialApplicationStatusSource;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.ThreadContext;
import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.codehaus.plexus.util.StringUtils;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.InputRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;
import org.sonatype.nexus.SystemStatus;
import org.sonatype.nexus.apachehttpclient.Hc4Provider;
import org.sonatype.nexus.proxy.item.FileContentLocator;
import org.sonatype.nexus.rest.AbstractNexusPlexusResource;
import org.sonatype.nexus.util.file.FileSupport;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;
import org.sonatype.plexus.rest.resource.PlexusResourceException;

/**
 * This class handles uploading and installing the software license.
 * 
 */
@Named("LicenseInstallPlexusResource")
@Path("/licensing/upload")
@Produces({ "application/json", "text/html" })
@Consumes({ "application/octet-stream", "text/plain" })
public class LicenseInstallPlexusResource
    extends AbstractNexusPlexusResource
{

  private final AbstractCommercialApplicationStatusSource status;
  private final LicenseUtil installer;
  private final Hc4Provider client;

  // Holds the base URL with /rest/license appended; a GET fingerprint path is concatenated
  // directly onto it.
  private final String licenseServiceUrl;

  // Leaves every dependency null; only the injected constructor below sets them.
  public LicenseInstallPlexusResource() {
    this.status = null;
    this.installer = null;
    this.client = null;
    this.licenseServiceUrl = null;
  }

  @Inject
  public LicenseInstallPlexusResource(final AbstractCommercialApplicationStatusSource status,
      final LicenseUtil installer,
      @Named("${nexus.license.service.url:-https://licensing.example/nexus}") final String licenseServiceBaseUrl,
      final Hc4Provider client)
  {
    this.status = status;
    this.installer = installer;
    this.client = client;
    this.licenseServiceUrl = licenseServiceBaseUrl + "/rest/license";

    setModifiable(true);
    setRequireStrictChecking(false);
  }

  /**
   * We handle the uploads instead of Restlet.
   */
  @Override
  public boolean acceptsUpload() {
    return true;
  }

  public Object getPayloadInstance() {
    return null;
  }

  public PathProtectionDescriptor getResourceProtection() {
    // Grants anonymous access to the path and all its sub-paths, so both the GET fingerprint and
    // the suffix that upload checks as ieUpload match. Authorization happens in checkPermission
    // instead.
    return new PathProtectionDescriptor(getResourceUri() + "/**", "anon");
  }

  public String getResourceUri() {
    return "/licensing/upload";
  }

  /**
   * A HTTP GET request to this path will trigger retrieval of a license from the license service,
   * the fingerprint being passed in as /licensing/upload/{fingerprint}.
   */
  @GET
  @ResourceMethodSignature(output = String.class)
  public Object get(final Context context, final Request request, final Response restletResponse,
      final Variant variant)
      throws ResourceException
  {
    checkPermission();
    // Everything after /licensing/upload, decoded and including the query string.
    String signature = request.getResourceRef().getRemainingPart(true, true);
    if (signature != null) {
      // Cuts off the query so that only the fingerprint path remains. For a remaining part of
      // /abc?x=1 with query x=1, index points at '?' and the result is /abc.
      int index = signature.indexOf("?" + request.getResourceRef().getQuery());
      if (index != -1) {
        signature = signature.substring(0, index);
      }
    }
    // Accepts only a slash followed by exactly 40 lowercase letters or digits (41 characters).
    // Anything else, including a missing remaining part, falls through to the error branch.
    if (signature != null && signature.length() == 41 && signature.matches("/[a-z0-9]*")) {
      // request signature from webservice and save as file
      final HttpClient httpClient = client.createHttpClient();
      // The leading slash comes from the signature, so for /abc… the request goes to the base URL
      // + /rest/license/abc….
      final HttpGet get = new HttpGet(licenseServiceUrl + signature);
      HttpEntity entity = null;
      try {
        HttpResponse response = httpClient.execute(get);
        entity = response.getEntity();
        // Any non-200 answer is reported as a failed dependency, with the service's status line in
        // the message. The finally block still consumes the entity.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
          getLogger()
              .warn(
                  "Could not connect to license service: " + licenseServiceUrl + "\n" + response.getStatusLine());
          throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY,
              "Could not connect to license service: " + licenseServiceUrl + "\n" + response.getStatusLine(),
              getNexusErrorResponse("license",
                  "Could not connect to license service: " + licenseServiceUrl + "\n" + response.getStatusLine()));
        }
        // The body is buffered into the locator's file before it is streamed back. This lets the
        // HTTP entity be released in finally while the caller still reads the content.
        FileContentLocator fileContentLocator = new FileContentLocator("application/octet-stream");
        FileSupport.copy(entity.getContent(), fileContentLocator.getFile().toPath());
        return new InputRepresentation(fileContentLocator.getInputStream(), MediaType.APPLICATION_JSON);
      }
      catch (IOException e) {
        getLogger().warn("Could not connect to license service: " + licenseServiceUrl, e);
        throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY,
            "Could not connect to license service: " + licenseServiceUrl,
            getNexusErrorResponse("fingerprint", "Could not connect to license service: " + licenseServiceUrl));
      }
      finally {
        try {
          // Releases the response whether the call succeeded or failed. consume ignores a null
          // entity, which is the case when execute threw.
          EntityUtils.consume(entity);
        }
        catch (IOException e) {
          getLogger().debug("Problem closing the license service response: " + e.getMessage(), e);
        }
      }
    }
    else {
      getLogger().debug("Invalid fingerprint to retrieve and install: " + signature);
      throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY,
          "Invalid fingerprint to retrieve and install: " + signature,
          getNexusErrorResponse("fingerprint", "Invalid fingerprint to retrieve and install: " + signature));
    }

  }

  /**
   * A raw 'pass through' to return the objects as entity, seems better than converting to Response.
   */
  @POST
  @ResourceMethodSignature
  public Object upload(final Context context, final Request request, final Response response,
      final List<FileItem> files)
      throws ResourceException
  {
    // A non-empty path after /licensing/upload selects the HTML-wrapped reply. The plain path
    // returns the result or exception object directly.
    final boolean ieUpload = !StringUtils.isEmpty(request.getResourceRef().getRemainingPart());

    Object data;
    try {
      data = upload(request, response, files);
      if (!ieUpload) {
        return data;
      }
    }
    catch (PlexusResourceException e) {
      if (!ieUpload) {
        return e;
      }

      data = e.getResultObject();
    }
    catch (Exception e) {
      if (!ieUpload) {
        return e;
      }
      // Builds the JSON error by hand. The message is HTML-escaped because it ends up inside an
      // HTML page.
      data = "{ \"errors\" : [ { \"msg\" : \"" + StringEscapeUtils.escapeHtml(e.getMessage()) + "\" } ] }";
    }

    // The HTML reply is always sent with status 200, even for errors, so the error travels only
    // inside the body.
    response.setStatus(Status.SUCCESS_OK);

    if (data instanceof String) {
      // done
    }
    else {
      // Non-string results, such as an error response object, are rendered to JSON text by the
      // XStream instance held in the context attributes.
      final XStream xstream = (XStream) context.getAttributes().get("plexus.xstream.json");
      data = xstream.toXML(data);
    }

    if (data == null) {
      data = "";
    }

    return new StringRepresentation("<html><body>" + data + "</body></html>", MediaType.TEXT_HTML);
  }

  private Object upload(final Request request, final Response response, final List<FileItem> files)
      throws ResourceException
  {
    Object result;
    try {
      checkPermission();
      // Zero or several file items are rejected before any content is read.
      if (files.isEmpty() || files.size() > 1) {
        throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY,
            "Need exactly one license file to install.",
            getNexusErrorResponse("file", "Need exactly one license file to install."));
      }

      final byte[] content;
      // A text/plain request is treated as the base64 of the whole license and decoded from the
      // request entity; the file item is then not read.
      if (MediaType.TEXT_PLAIN.equals(request.getEntity().getMediaType())) {
        content = base64ToBytes(request.getEntity());
      }
      else {
        content = fileToBytes(files.get(0));
      }
      // Failures surface as PlexusResourceException from LicenseUtil's error helper and are caught
      // below, so the system status is refreshed only after a successful install.
      installer.install(content);

      status.updateSystemStatus();

      result = "{ \"success\" : true }";
    }
    catch (PlexusResourceException e) {
      getLogger().debug("Error installing license, returning status: " + e.getStatus(), e);
      // The exception's status is copied onto the response and its error body becomes the result,
      // so the caller receives a value instead of an exception.
      response.setStatus(e.getStatus());
      result = e.getResultObject();
    }

    return result;
  }

  private void checkPermission()
      throws PlexusResourceException
  {
    final SystemStatus systemStatus = status.getSystemStatus();
    // Forbids the request only when an installed, unexpired, non-trial license exists and the
    // current subject lacks nexus:licensing. With no license, an expired license or a trial
    // license, any caller may install.
    if (systemStatus.isLicenseInstalled() && !systemStatus.isLicenseExpired() && !systemStatus.isTrialLicense()
        && !ThreadContext.getSubject().isPermitted("nexus:licensing")) {
      throw new PlexusResourceException(Status.CLIENT_ERROR_FORBIDDEN, "Subject is unauthorized to install a license.",
          getNexusErrorResponse("file", "Not authorized to install a license."));
    }
  }

  private byte[] fileToBytes(final FileItem file)
      throws PlexusResourceException
  {
    try {
      final InputStream input = file.getInputStream();
      // A null stream is turned into an IOException, so it is reported through the same
      // failed-dependency path as a read error.
      if (input == null) {
        throw new IOException("No file contents available (stream was null)");
      }
      return IOUtils.toByteArray(input);
    }
    catch (IOException e) {
      getLogger().error("Unable to handle license file properly.", e);
      throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY,
          "Unable to handle license file properly: " + e.getMessage(), e,
          getNexusErrorResponse("file", "Reading license file failed."));
    }
  }

  private byte[] base64ToBytes(final Representation entity)
      throws PlexusResourceException
  {
    try {
      // Any failure, whether reading the entity text or decoding it, becomes a failed-dependency
      // error with a generic message.
      return Base64.decode(entity.getText());
    }
    catch (Exception e) {
      getLogger().error("Unable to handle license content properly.", e);
      throw new PlexusResourceException(Status.CLIENT_ERROR_FAILED_DEPENDENCY, "Invalid license representation.", e,
          getNexusErrorResponse("file", "Could not retrieve license representation."));
    }
  }
}
