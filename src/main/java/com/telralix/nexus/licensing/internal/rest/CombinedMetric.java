/*
 * Immutable record pairing four long metric values with the date they apply to.
 */
package com.telralix.nexus.licensing.internal.rest;

import java.time.OffsetDateTime;

public record CombinedMetric(
    long componentMetricValue,
    long requestMetricValue,
    long peakStorageValue,
    long responseSizeValue,
    OffsetDateTime metricDate
) {}
