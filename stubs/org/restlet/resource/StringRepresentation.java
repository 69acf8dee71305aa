// Stand-in for Restlet 1.1's StringRepresentation: text in a character set (UTF-8 unless given).
package org.restlet.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.restlet.data.CharacterSet;
import org.restlet.data.Language;
import org.restlet.data.MediaType;

public class StringRepresentation
    extends Representation
{
  private final CharSequence text;

  private final CharacterSet characterSet;

  public StringRepresentation(final CharSequence text, final MediaType mediaType) {
    this(text, mediaType, null, CharacterSet.UTF_8);
  }

  public StringRepresentation(final CharSequence text, final MediaType mediaType, final Language language,
                              final CharacterSet characterSet)
  {
    super(mediaType);
    // The language argument is dropped here, unlike Restlet, which keeps it.
    this.text = text;
    this.characterSet = characterSet;
  }

  @Override
  public InputStream getStream() {
    return new ByteArrayInputStream(String.valueOf(text).getBytes(Charset.forName(characterSet.getName())));
  }
}
