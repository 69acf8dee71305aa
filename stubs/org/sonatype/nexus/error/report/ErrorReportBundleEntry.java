// Stand-in for the host's ErrorReportBundleEntry: one named file of the host's error report.
package org.sonatype.nexus.error.report;

import java.io.InputStream;

public class ErrorReportBundleEntry
{
  private final String entryName;

  private final InputStream content;

  public ErrorReportBundleEntry(final String entryName, final InputStream content) {
    this.entryName = entryName;
    this.content = content;
  }

  public String getEntryName() {
    return entryName;
  }

  public InputStream getContent() {
    return content;
  }
}
