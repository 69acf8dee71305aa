package com.telralix.nexus.licensing;

import org.sonatype.licensing.product.ProductLicenseKey;

/**
 * The product's license key, as the licensing library reads it from a license file.
 */
public interface NexusLicenseKey
    extends ProductLicenseKey
{
  String getContactCountry();

  int getLicensedUsers();
}
