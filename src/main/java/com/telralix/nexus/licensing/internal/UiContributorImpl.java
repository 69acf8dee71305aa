package com.telralix.nexus.licensing.internal;

import com.telralix.nexus.licensing.plugin.LicensingPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.ui.contribution.UiContributorSupport;

/**
 * Licensing UI contributions.
 * UI contribution owned by the licensing plugin; one shared instance is created by injection.
 */
@Named
@Singleton
public class UiContributorImpl
    extends UiContributorSupport
{
  @Inject
  public UiContributorImpl(final LicensingPlugin owner) {
    // Ties the UI contributions to the licensing plugin; all behaviour comes from the support
    // class.
    super(owner);
  }
}
