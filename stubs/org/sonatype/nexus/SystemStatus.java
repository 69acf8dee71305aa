// Stand-in for the host's SystemStatus: its version, names, edition and license state.
package org.sonatype.nexus;

public class SystemStatus
{
  private String version;

  private String appName;

  private String formattedAppName;

  private String editionLong;

  private boolean licenseInstalled;

  private boolean licenseExpired;

  private boolean trialLicense;

  public String getVersion() {
    return version;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(final String appName) {
    this.appName = appName;
  }

  public String getFormattedAppName() {
    return formattedAppName;
  }

  public void setFormattedAppName(final String formattedAppName) {
    this.formattedAppName = formattedAppName;
  }

  public String getEditionLong() {
    return editionLong;
  }

  public void setEditionLong(final String editionLong) {
    this.editionLong = editionLong;
  }

  public boolean isLicenseInstalled() {
    return licenseInstalled;
  }

  public void setLicenseInstalled(final boolean licenseInstalled) {
    this.licenseInstalled = licenseInstalled;
  }

  public boolean isLicenseExpired() {
    return licenseExpired;
  }

  public void setLicenseExpired(final boolean licenseExpired) {
    this.licenseExpired = licenseExpired;
  }

  public boolean isTrialLicense() {
    return trialLicense;
  }

  public void setTrialLicense(final boolean trialLicense) {
    this.trialLicense = trialLicense;
  }
}
