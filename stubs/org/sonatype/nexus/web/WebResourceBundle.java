// Stand-in for the host's WebResourceBundle: web resources that a plugin gives the host.
package org.sonatype.nexus.web;

import java.util.List;

public interface WebResourceBundle
{
  List<WebResource> getResources();
}
