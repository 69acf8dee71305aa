/*
 * Wraps one LicenseContentsDTO, created along with the response, which callers fill in place
 * through getData.
 */
package com.telralix.nexus.licensing.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of the license details resource.
 */
@XStreamAlias("licenseContentResponse")
public class LicenseContentResponseDTO
{
  private final LicenseContentsDTO data = new LicenseContentsDTO();

  public LicenseContentsDTO getData() {
    return data;
  }
}
