// Stand-in for the host's FileSupport: file copies.
package org.sonatype.nexus.util.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class FileSupport
{
  private FileSupport() {
  }

  public static void copy(final InputStream from, final Path to) throws IOException {
    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
