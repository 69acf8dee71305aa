/*
 * Exposes the installed license fingerprint as a metrics gauge for analytics. It is registered
 * only in the pro edition, and only while nexus.analytics.enabled is true or unset.
 */
package com.telralix.nexus.licensing.internal.analytics;

import com.codahale.metrics.annotation.CachedGauge;
import com.google.common.base.Preconditions;
import com.telralix.analytics.AnalyticsMarker;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.internal.LicenseUtil;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.concurrent.TimeUnit;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.FeatureFlag;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@Singleton
@FeatureFlag(name = "nexus.analytics.enabled", enabledByDefault = true)
@ConditionalOnProperty(name = "nexus.analytics.enabled",
    havingValue = "true",
    matchIfMissing = true)
@ConditionalOnEdition(pro = true)
public class LicenseAnalytics
    extends ComponentSupport
    implements AnalyticsMarker
{
  private final LicenseUtil licenseUtil;

  @Inject
  public LicenseAnalytics(final LicenseUtil licenseUtil) {
    this.licenseUtil = Preconditions.checkNotNull(licenseUtil);
  }

  /**
   * The cached gauge keeps its value for six hours, so the fingerprint lookup runs at most once
   * per period however often the gauge is read.
   */
  @CachedGauge(name = "nexus.analytics.license_fingerprint", absolute = true,
      timeout = 6, timeoutUnit = TimeUnit.HOURS)
  public String fingerprint() {
    try {
      return licenseUtil.getFingerprint();
    }
    catch (Exception ignored) {
      // Any failure is logged at debug level and the gauge reports an empty string instead of
      // throwing into the metrics reporter.
      log.debug("Unable to get a license fingerprint", ignored);
    }

    return "";
  }
}
