/*
 * Registers the plugin's security definitions with Nexus by naming a bundled XML file; the
 * inherited base class reads privileges and roles from it.
 */
package com.telralix.nexus.licensing.security;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.security.realms.tools.AbstractStaticSecurityResource;
import org.sonatype.security.realms.tools.StaticSecurityResource;

@Named("LicensingSecurityResource")
@Singleton
public class LicensingSecurityResource
    extends AbstractStaticSecurityResource
    implements StaticSecurityResource
{
    @Override
    public String getResourcePath() {
        // Must match the XML file's location inside the plugin jar.
        return "/META-INF/nexus-licensing-plugin-security.xml";
    }
}
