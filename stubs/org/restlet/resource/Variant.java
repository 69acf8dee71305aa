// Stand-in for Restlet 1.1's Variant: a media type a resource can answer in.
package org.restlet.resource;

import org.restlet.data.MediaType;

public class Variant
{
  private final MediaType mediaType;

  public Variant(final MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public MediaType getMediaType() {
    return mediaType;
  }
}
