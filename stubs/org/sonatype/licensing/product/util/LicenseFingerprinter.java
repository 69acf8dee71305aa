// Stand-in for the licensing library's LicenseFingerprinter: 40 lower-case hex digits, the SHA-1 of this
// installation's identity.
package org.sonatype.licensing.product.util;

import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;

public class LicenseFingerprinter
{
  private final String installationIdentity;

  public LicenseFingerprinter(final String installationIdentity) {
    this.installationIdentity = installationIdentity;
  }

  @SuppressWarnings("deprecation")
  public String calculate() {
    return Hashing.sha1().hashString(installationIdentity, StandardCharsets.UTF_8).toString();
  }
}
