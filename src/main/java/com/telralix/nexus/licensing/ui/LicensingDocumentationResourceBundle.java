/*
 * Publishes REST API documentation for the licensing plugin, describing it with a fixed label.
 */
package com.telralix.nexus.licensing.ui;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;

@Named
@Singleton
public class LicensingDocumentationResourceBundle
    extends AbstractDocumentationNexusResourceBundle
{

  @Override
  public String getPluginId() {
    // Reuses the UI contributor's constant so both components report one plugin ID.
    return LicensingUiContributor.ARTIFACT_ID;
  }

  @Override
  public String getDescription() {
    return "Licensing Plugin API";
  }
}
