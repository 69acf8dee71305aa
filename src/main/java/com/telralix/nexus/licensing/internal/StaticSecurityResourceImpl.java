package com.telralix.nexus.licensing.internal;

import com.telralix.nexus.licensing.plugin.LicensingPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugin.support.StaticSecurityResourceSupport;

/**
 * Licensing static (security) resources.
 * Ties these static security resources to the licensing plugin; the container creates one shared
 * instance.
 */
@Named
@Singleton
public class StaticSecurityResourceImpl
    extends StaticSecurityResourceSupport
{
  @Inject
  public StaticSecurityResourceImpl(final LicensingPlugin plugin) {
    // Ties the static security resources to the licensing plugin; all behaviour comes from the
    // support class.
    super(plugin);
  }
}
