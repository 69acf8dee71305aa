/*
 * Supplies the licensing plugin's static UI content to Nexus through a builder keyed by group and
 * artifact ID.
 */
package com.telralix.nexus.licensing.ui;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.ui.contribution.UiContributionBuilder;
import org.sonatype.nexus.plugins.ui.contribution.UiContributor;

/**
 * Provides static HTML/JS content for the licensing plugin.
 */
@Named
@Singleton
public class LicensingUiContributor
    implements UiContributor
{
  /**
   * Public because the documentation bundle also reads it as its plugin ID.
   */
  public static final String ARTIFACT_ID = "nexus-licensing-plugin";

  @Override
  public UiContribution contribute(final boolean debug) {
    // The debug flag goes straight to build, so this class holds no mode-specific logic.
    return new UiContributionBuilder(this, "com.telralix.nexus.plugins", ARTIFACT_ID).build(debug);
  }
}
