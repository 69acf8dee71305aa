package com.telralix.nexus.licensing.internal;

import com.telralix.nexus.licensing.plugin.LicensingPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugin.support.DocumentationBundleSupport;

/**
 * Licensing documentation bundle.
 * Passes the licensing plugin identity to the superclass so this documentation bundle belongs to
 * that plugin.
 */
@Named
@Singleton
public class DocumentationBundleImpl
    extends DocumentationBundleSupport
{
  /**
   * Ties the documentation bundle to the licensing plugin; everything else is inherited from the
   * support class.
   */
  @Inject
  public DocumentationBundleImpl(final LicensingPlugin plugin) {
    super(plugin);
  }
}
