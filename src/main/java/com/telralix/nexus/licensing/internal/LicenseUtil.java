/*
 * Turns license management calls into HTTP error outcomes for REST callers. Installs read the
 * license bytes, from a stream or an array, and pass them to the injected LicenseManager. I/O
 * failures become 500 errors and license rejections become 400 errors carrying the rejection
 * message. Uninstall, fingerprint and detail lookups go straight to the same manager with no
 * translation.
 */
package com.telralix.nexus.licensing.internal;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.ext.LicenseManager;
import com.telralix.nexus.licensing.ext.LicenseSource;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.product.ProductLicenseKey;
import org.springframework.stereotype.Component;

@ConditionalOnEdition(pro = true, community = true)
@Component
@Singleton
public class LicenseUtil {
  private static final Logger log = LoggerFactory.getLogger(LicenseUtil.class);
  private final LicenseManager licenseManager;

  @Inject
  public LicenseUtil(final LicenseManager licenseManager) {
    this.licenseManager = Preconditions.checkNotNull(licenseManager);
  }

  /**
   * This package-private stream variant reads the whole stream into memory and then reuses the
   * byte-array install, so both paths share one error mapping. The stream is not closed here, so
   * the caller keeps ownership of it.
   */
  void install(final InputStream in, final LicenseSource source) {
    try {
      install(ByteStreams.toByteArray(in), source);
    }
    catch (IOException e) {
      log.error("Unable to handle license content properly.", e);
      throw new InternalServerErrorException(e);
    }
  }

  public void install(final byte[] licenseBytes, final LicenseSource source) {
    try {
      licenseManager.installLicense(licenseBytes, source);
    }
    catch (IOException e) {
      log.error("Unable to handle license content properly.", e);
      throw new InternalServerErrorException(e);
    }
    catch (LicensingException e) {
      log.error("Invalid license.", e);
      // Only the message reaches the client, so it learns why the license was rejected while the
      // stack trace stays in the log.
      throw new BadRequestException(e.getMessage());
    }
  }

  public void uninstallLicense(final LicenseSource source) {
    licenseManager.uninstallLicense(source);
  }

  public String getFingerprint() {
    return licenseManager.getLicenseFingerprint();
  }

  public ProductLicenseKey getLicenseDetails() {
    return licenseManager.getLicenseDetails();
  }

  public ProductLicenseKey getLicenseDetails(final InputStream inputStream) throws IOException {
    return licenseManager.getLicenseDetails(inputStream);
  }
}
