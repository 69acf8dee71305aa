// Stand-in for the host's AbstractStaticSecurityResource: a security file on the plugin's class path.
package org.sonatype.security.realms.tools;

public abstract class AbstractStaticSecurityResource
    implements StaticSecurityResource
{
}
