// Stand-in for the host's StaticSecurityResource: a security file (privileges, roles) that a plugin declares.
package org.sonatype.security.realms.tools;

public interface StaticSecurityResource
{
  String getResourcePath();
}
