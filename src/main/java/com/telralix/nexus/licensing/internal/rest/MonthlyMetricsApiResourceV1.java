/*
 * Publishes the MonthlyMetricsApiResource behaviour at a versioned path as one Sisu-discovered
 * singleton, handing the injected AggregatedMetricsStore straight to the parent constructor.
 */
package com.telralix.nexus.licensing.internal.rest;

import com.telralix.analytics.internal.metrics.AggregatedMetricsStore;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

@Named
@Singleton
@Path(MonthlyMetricsApiResourceV1.RESOURCE_URI)
public class MonthlyMetricsApiResourceV1 extends MonthlyMetricsApiResource {

  public static final String RESOURCE_URI = "/v1/monthly-metrics";

  @Inject
  public MonthlyMetricsApiResourceV1(final AggregatedMetricsStore aggregatedMetricsStore) {
    super(aggregatedMetricsStore);
  }
}
