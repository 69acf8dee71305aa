/*
 * Registers the licensing plugin with Nexus under a fixed Maven group and artifact id; eager, so
 * it is created at container startup.
 */
package com.telralix.nexus.licensing.plugin;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.sisu.EagerSingleton;
import org.sonatype.nexus.plugin.PluginIdentity;

/**
 * Licensing plugin.
 */
@Named
@EagerSingleton
public class LicensingPlugin
    extends PluginIdentity
{
  public static final String ID_PREFIX = "licensing";

  public static final String GROUP_ID = "com.telralix.nexus.plugins";

  public static final String ARTIFACT_ID = "nexus-licensing-plugin";

  @Inject
  public LicensingPlugin()
      throws Exception
  {
    // The superclass constructor is declared to throw Exception.
    super(GROUP_ID, ARTIFACT_ID);
  }
}
