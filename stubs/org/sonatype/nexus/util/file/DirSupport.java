// Stand-in for the host's DirSupport: directory creation.
package org.sonatype.nexus.util.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DirSupport
{
  private DirSupport() {
  }

  public static void mkdir(final Path dir) throws IOException {
    Files.createDirectories(dir);
  }
}
