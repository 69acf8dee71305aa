// Stand-in for the host's ErrorReportBundleContentContributor: adds entries to the host's error report.
package org.sonatype.nexus.error.report;

public interface ErrorReportBundleContentContributor
{
  ErrorReportBundleEntry[] getEntries();
}
