// Stand-in for the host's FileContentLocator: content in a temporary file, removed once read.
package org.sonatype.nexus.proxy.item;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileContentLocator
{
  private final File file;

  public FileContentLocator(final String mimeType) throws IOException {
    this.file = File.createTempFile("content-locator", ".tmp");
    this.file.deleteOnExit();
  }

  public File getFile() {
    return file;
  }

  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(file.toPath(), StandardOpenOption.DELETE_ON_CLOSE);
  }
}
