package com.telralix.nexus.licensing;

import com.google.common.base.Preconditions;

import java.util.Date;

import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.product.ProductLicenseKey;
import org.sonatype.licensing.product.ProductLicenseManager;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.SystemStatus;

/**
 * Status source of a commercial edition: the license state and the edition come from the licensing library. The
 * host's own status source extends it and gives the version and the application names.
 */
public abstract class AbstractCommercialApplicationStatusSource
    implements ApplicationStatusSource
{
  private final SystemStatus systemStatus = new SystemStatus();

  private final ProductLicenseManager licenseManager;

  protected AbstractCommercialApplicationStatusSource(final ProductLicenseManager licenseManager) {
    this.licenseManager = Preconditions.checkNotNull(licenseManager);
    updateSystemStatus();
  }

  public SystemStatus getSystemStatus() {
    return systemStatus;
  }

  /**
   * Reads the installed license again. Without one, no license is installed, expired or on trial.
   */
  public void updateSystemStatus() {
    ProductLicenseKey license;
    try {
      license = licenseManager.getLicenseDetails();
    }
    catch (LicensingException e) {
      license = null;
    }
    final Date expiration = license != null ? license.getExpirationDate() : null;
    final boolean trial = license != null && license.isTrial();
    systemStatus.setLicenseInstalled(license != null);
    systemStatus.setLicenseExpired(expiration != null && expiration.before(new Date()));
    systemStatus.setTrialLicense(trial);
    systemStatus.setEditionLong(trial ? "Professional (Trial)" : "Professional");
  }
}
