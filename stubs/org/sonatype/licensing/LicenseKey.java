// Stand-in for the licensing library's LicenseKey: the details of a license.
package org.sonatype.licensing;

import java.util.Date;

import org.sonatype.licensing.feature.FeatureSet;

public interface LicenseKey
{
  String getContactCompany();

  String getContactName();

  String getContactEmailAddress();

  String getContactTelephone();

  Date getEffectiveDate();

  Date getExpirationDate();

  FeatureSet getFeatureSet();
}
