// Stand-in for the host's AbstractDocumentationNexusResourceBundle: a plugin's documentation for the host's viewer.
package org.sonatype.nexus.plugins.rest;

public abstract class AbstractDocumentationNexusResourceBundle
{
  public abstract String getPluginId();

  public abstract String getDescription();
}
