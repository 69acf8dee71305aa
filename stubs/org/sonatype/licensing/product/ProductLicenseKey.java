// Stand-in for the licensing library's ProductLicenseKey: the license of a product, maybe a trial.
package org.sonatype.licensing.product;

import org.sonatype.licensing.LicenseKey;

public interface ProductLicenseKey
    extends LicenseKey
{
  boolean isTrial();
}
