/*
 * Validates license bytes and installs them through the product license manager, and exposes the
 * fingerprint calculator. A license is accepted only if its feature set includes the feature
 * injected under the name NexusProfessional. Failures are turned into PlexusResourceException
 * carrying an HTML-escaped error response with id file.
 */
package com.telralix.nexus.licensing.api;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.plexus.logging.AbstractLogEnabled;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.ProductLicenseKey;
import org.sonatype.licensing.product.ProductLicenseManager;
import org.sonatype.licensing.product.util.LicenseFingerprinter;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;
import org.sonatype.plexus.rest.resource.error.ErrorMessage;
import org.sonatype.plexus.rest.resource.error.ErrorResponse;

@Named
@Singleton
public class LicenseUtil
    extends AbstractLogEnabled
{

  private final ProductLicenseManager licensing;

  private final Feature proFeature;

  private final ApplicationStatusSource status;

  private final LicenseFingerprinter licenseFingerprint;

  @Inject
  public LicenseUtil(final ProductLicenseManager licensing,
      @Named("NexusProfessional")
      final Feature proFeature,
      final ApplicationStatusSource status,
      final LicenseFingerprinter licenseFingerprint)
  {
    this.licensing = licensing;
    this.proFeature = proFeature;
    this.status = status;
    this.licenseFingerprint = licenseFingerprint;
  }

  void install(final InputStream in)
      throws ResourceException
  {
    try {
      // Buffers the stream into memory because the byte[] variant reads the content twice.
      install(ByteStreams.toByteArray(in));
    }
    catch (IOException e) {
      getLogger().error("Unable to handle license content properly.", e);
      throw error(Status.SERVER_ERROR_INTERNAL, e, e.getMessage());
    }
  }

  void install(final byte[] content)
      throws ResourceException
  {
    try {
      // The content is parsed once for inspection and again for installation, each time from a
      // fresh stream over the same array, so the bytes must be fully in memory.
      final ProductLicenseKey license = licensing.getLicenseDetails(new ByteArrayInputStream(content));
      // A license that parses but lacks the required feature is rejected as a bad request before
      // anything is installed. The message names the running edition.
      if (!isLicenseApplicable(license)) {
        throw error(Status.CLIENT_ERROR_BAD_REQUEST, null,
            "Invalid license:  Does not contain a license for Nexus " + status.getSystemStatus().getEditionLong());
      }

      licensing.installLicense(new ByteArrayInputStream(content));
    }
    catch (IOException e) {
      getLogger().error("Unable to handle license content properly.", e);
      throw error(Status.SERVER_ERROR_INTERNAL, e, e.getMessage());
    }
    catch (LicensingException e) {
      getLogger().error("Invalid license.", e);
      throw error(Status.CLIENT_ERROR_BAD_REQUEST, e, e.getMessage());
    }
  }

  private boolean isLicenseApplicable(final ProductLicenseKey license) {
    return license.getFeatureSet().hasFeature(proFeature);
  }

  private PlexusResourceException error(final Status status, final Throwable throwable, final String msg) {
    // With a cause, the exception message is the cause's message and the cause is kept. Without
    // one, only the error response carries msg.
    if (throwable != null) {
      return new PlexusResourceException(status, throwable.getMessage(), throwable,
          getNexusErrorResponse("file", msg));
    }
    else {
      return new PlexusResourceException(status, getNexusErrorResponse("file", msg));
    }
  }

  public String getFingerprint() {
    return licenseFingerprint.calculate();
  }

  private ErrorResponse getNexusErrorResponse(final String id, final String msg) {
    final ErrorResponse ner = new ErrorResponse();
    final ErrorMessage ne = new ErrorMessage();
    ne.setId(id);
    // The message is escaped because it may be shown inside an HTML page. Every error from this
    // class uses id file.
    ne.setMsg(StringEscapeUtils.escapeHtml(msg));
    ner.addError(ne);
    return ner;
  }

}
