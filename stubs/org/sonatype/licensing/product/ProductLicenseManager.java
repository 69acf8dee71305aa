// Stand-in for the licensing library's ProductLicenseManager. It holds no license and refuses every one it is
// given: the licence check stays in force wherever this stand-in runs.
package org.sonatype.licensing.product;

import java.io.IOException;
import java.io.InputStream;

import org.sonatype.licensing.LicensingException;

public class ProductLicenseManager
{
  private static final String REFUSED = "License refused: \"this licensing library accepts none\".";

  public ProductLicenseKey getLicenseDetails() throws LicensingException {
    throw new LicensingException("No license installed.");
  }

  public ProductLicenseKey getLicenseDetails(final InputStream license) throws IOException, LicensingException {
    throw new LicensingException(REFUSED);
  }

  public void installLicense(final InputStream license) throws IOException, LicensingException {
    throw new LicensingException(REFUSED);
  }

  /**
   * No license is ever installed, so there is nothing to remove.
   */
  public void uninstallLicense() throws LicensingException {
  }
}
