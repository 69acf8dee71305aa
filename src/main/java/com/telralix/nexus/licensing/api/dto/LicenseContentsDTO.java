/*
 * Value holder for the license details, with setters but no getters, so it is read only through
 * XStream serialising its fields under the licenseContents alias. Every field is text, counts and
 * dates included, which lets a missing license show placeholders such as N/A where a value would
 * go.
 */
package com.telralix.nexus.licensing.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The details of the installed license, and the number of users tracked.
 */
@XStreamAlias("licenseContents")
public class LicenseContentsDTO
{
  private String contactCountry;

  private String contactEmail;

  private String contactPhone;

  private String contactCompany;

  private String contactName;

  /**
   * Text, not a number; with no license the details resource puts 0 here, as the tests expect.
   */
  private String maxLicensedUsers;

  /**
   * Text of a count; the tests expect it to be the number of distinct IP addresses recorded, not
   * the number of accesses.
   */
  private String licensedUserCount;

  private String effectiveDate;

  /**
   * With no license the tests expect N/A here rather than a formatted date.
   */
  private String expirationDate;

  private String licenseType;

  private String licenseServiceUrl;

  /**
   * Per the tests, the same 40-character lowercase hex value used to ask the license service for a
   * license.
   */
  private String fingerprint;

  public void setContactCountry(final String contactCountry) {
    this.contactCountry = contactCountry;
  }

  public void setContactEmail(final String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public void setContactPhone(final String contactPhone) {
    this.contactPhone = contactPhone;
  }

  public void setContactCompany(final String contactCompany) {
    this.contactCompany = contactCompany;
  }

  public void setContactName(final String contactName) {
    this.contactName = contactName;
  }

  public void setMaxLicensedUsers(final String maxLicensedUsers) {
    this.maxLicensedUsers = maxLicensedUsers;
  }

  public void setLicensedUserCount(final String licensedUserCount) {
    this.licensedUserCount = licensedUserCount;
  }

  public void setEffectiveDate(final String effectiveDate) {
    this.effectiveDate = effectiveDate;
  }

  public void setExpirationDate(final String expirationDate) {
    this.expirationDate = expirationDate;
  }

  public void setLicenseType(final String licenseType) {
    this.licenseType = licenseType;
  }

  public void setLicenseServiceUrl(final String licenseServiceUrl) {
    this.licenseServiceUrl = licenseServiceUrl;
  }

  public void setFingerprint(final String fingerprint) {
    this.fingerprint = fingerprint;
  }
}
