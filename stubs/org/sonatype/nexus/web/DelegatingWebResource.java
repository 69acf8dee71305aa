// Stand-in for the host's DelegatingWebResource: a web resource that answers as another one does.
package org.sonatype.nexus.web;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingWebResource
    implements WebResource
{
  private final WebResource delegate;

  public DelegatingWebResource(final WebResource delegate) {
    this.delegate = delegate;
  }

  public String getPath() {
    return delegate.getPath();
  }

  public String getContentType() {
    return delegate.getContentType();
  }

  public long getLastModified() {
    return delegate.getLastModified();
  }

  public boolean isCacheable() {
    return delegate.isCacheable();
  }

  public long getSize() {
    return delegate.getSize();
  }

  public InputStream getInputStream() throws IOException {
    return delegate.getInputStream();
  }
}
