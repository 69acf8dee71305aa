/*
 * Builds a plain-text license summary for error report bundles and returns it as a single
 * "license.txt" entry. The summary holds the fingerprint, contact details, expiry date and feature
 * names from the product license manager. If reading the license throws a LicensingException, the
 * entry instead holds a message and the stack trace, and the failure is logged as a warning.
 */
package com.telralix.nexus.licensing.error.reporting;

import com.google.common.base.Preconditions;
import com.telralix.nexus.licensing.api.LicenseUtil;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.licensing.LicenseKey;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.ProductLicenseManager;
import org.sonatype.nexus.error.report.ErrorReportBundleContentContributor;
import org.sonatype.nexus.error.report.ErrorReportBundleEntry;

@Named("license")
@Singleton
public class LicenseErrorReportBundleContentContributor
    implements ErrorReportBundleContentContributor
{

  private static final Logger LOG = LoggerFactory.getLogger(LicenseErrorReportBundleContentContributor.class);

  private final ProductLicenseManager licensingManager;

  private final LicenseUtil licenseUtil;

  @Inject
  public LicenseErrorReportBundleContentContributor(ProductLicenseManager licensingManager, LicenseUtil licenseUtil) {
    // Construction fails fast with a NullPointerException when either dependency is null, so
    // getEntries can use both without checks.
    this.licensingManager = Preconditions.checkNotNull(licensingManager);
    this.licenseUtil = Preconditions.checkNotNull(licenseUtil);
  }

  public ErrorReportBundleEntry[] getEntries() {
    StringBuilder sb = new StringBuilder();
    // Lines appended before an exception stay in the builder, so a failure after the fingerprint
    // leaves partial output followed by the error text.
    try {
      sb.append("License ID: ").append(licenseUtil.getFingerprint()).append('\n');

      LicenseKey licenseKey = licensingManager.getLicenseDetails();
      sb.append("ContactCompany: ").append(licenseKey.getContactCompany()).append('\n');
      sb.append("ContactName: ").append(licenseKey.getContactName()).append('\n');
      sb.append("ContactEmailAddress: ").append(licenseKey.getContactEmailAddress()).append('\n');
      sb.append("ContactTelephone: ").append(licenseKey.getContactTelephone()).append('\n');
      sb.append("ExpirationData: ").append(licenseKey.getExpirationDate()).append('\n');
      sb.append("Features:\n");
      // Each feature name goes on its own line under the heading; an empty set leaves the heading
      // alone.
      for (Feature feature : licenseKey.getFeatureSet()) {
        sb.append(feature.getName()).append('\n');
      }

    }
    catch (LicensingException e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      LOG.warn("Unable to retrieve license details", e);
      // The trace is printed into the StringWriter so it lands in the bundle text rather than on
      // standard error.
      e.printStackTrace(pw);
      sb.append("Unable to retrieve license details:\n");
      sb.append(sw.toString());
    }
    // getBytes() with no argument encodes with the platform default charset.
    return new ErrorReportBundleEntry[]{new ErrorReportBundleEntry("license.txt", new ByteArrayInputStream(sb
        .toString().getBytes()))};
  }

}
