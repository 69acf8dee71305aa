/*
 * Declares the Swagger documentation for the license REST API: reading the license status,
 * uploading a license file as a raw octet-stream body, and removing the installed license.
 * Implementations supply the behaviour, and these annotations only describe it.
 */
package com.telralix.nexus.licensing.internal.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.io.IOException;
import java.io.InputStream;

import javax.validation.constraints.NotNull;

/**
 * License REST API.
 *
 */
@Api("Product licensing")
public interface LicenseApiResourceDoc
{
  @ApiOperation("Get the current license status.")
  ApiLicenseDetailsXO getLicenseStatus();

  @ApiOperation(value = "Upload a new license file.", notes = "Server must be restarted to take effect")
  ApiLicenseDetailsXO setLicense(
      @ApiParam(
          examples = @Example(
              @ExampleProperty(mediaType = "application/octet-stream", value = "")
          )
      ) final @NotNull InputStream in)
      throws IOException;

  @ApiOperation("Uninstall license if present.")
  void removeLicense();
}
