// Stand-in for the host's WebResource: content that the host serves at a path.
package org.sonatype.nexus.web;

import java.io.IOException;
import java.io.InputStream;

public interface WebResource
{
  String getPath();

  String getContentType();

  long getLastModified();

  boolean isCacheable();

  long getSize();

  InputStream getInputStream() throws IOException;

  /**
   * A resource that the host prepares before each time it serves it.
   */
  interface Prepareable
  {
    WebResource prepare() throws IOException;
  }
}
