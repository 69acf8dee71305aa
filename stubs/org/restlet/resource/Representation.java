// Stand-in for Restlet 1.1's Representation: an entity with a media type, read as a stream or text, maybe a download.
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.MediaType;

public abstract class Representation
{
  private final MediaType mediaType;

  private boolean downloadable;

  private String downloadName;

  protected Representation(final MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public abstract InputStream getStream() throws IOException;

  public String getText() throws IOException {
    try (InputStream in = getStream()) {
      // Always decodes as UTF-8 here, unlike Restlet, which uses the representation's character
      // set.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public boolean isDownloadable() {
    return downloadable;
  }

  public void setDownloadable(final boolean downloadable) {
    this.downloadable = downloadable;
  }

  public String getDownloadName() {
    return downloadName;
  }

  public void setDownloadName(final String downloadName) {
    this.downloadName = downloadName;
  }
}
