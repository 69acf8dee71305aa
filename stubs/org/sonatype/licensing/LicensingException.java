// Stand-in for the licensing library's LicensingException: a license that can't be read, installed or removed.
package org.sonatype.licensing;

public class LicensingException
    extends Exception
{
  public LicensingException(final String message) {
    super(message);
  }
}
