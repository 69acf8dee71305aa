// Stand-in for Restlet 1.1's InputRepresentation: an entity read from a stream.
package org.restlet.resource;

import java.io.InputStream;

import org.restlet.data.MediaType;

public class InputRepresentation
    extends Representation
{
  private final InputStream stream;

  public InputRepresentation(final InputStream stream, final MediaType mediaType) {
    super(mediaType);
    this.stream = stream;
  }

  @Override
  public InputStream getStream() {
    return stream;
  }
}
