/*
 * Serves the trial license request form at /licensing/request.html by rendering license-request.vm
 * through the shared Velocity helper of the wizard base class. It follows the activation page
 * resource step for step and differs only in its path, template file and component name.
 */
package com.telralix.nexus.licensing.api;

import com.telralix.nexus.licensing.LicensingPlugin;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.plexus.rest.resource.ManagedPlexusResource;

/**
 * Resource rendering the form where a trial license can be requested.
 *
 */
@Named("licenseTemplate")
@Typed(ManagedPlexusResource.class)
@Singleton
public class LicenseRequestPlexusResource
    extends AbstractLicenseWizardPlexusResource
    implements ManagedPlexusResource
{
    /**
     * Passed to the base constructor, which keeps the leading slash, so this is also the value
     * getResourceUri returns.
     */
    public static final String RESOURCE_PATH = "/licensing/request.html";

    private static final String FILENAME = "license-request.vm";

    @Inject
    public LicenseRequestPlexusResource(final ApplicationStatusSource applicationStatusSource,
                                        LicensingPlugin plugin)
    {
        super(RESOURCE_PATH, applicationStatusSource, plugin);
        setReadable(true);
        setModifiable(false);
    }

    @Override
    protected Representation render(final Context context,
                                    final Request request,
                                    final Response response,
                                    final Variant variant)
        throws ResourceException
    {
        // The template gets the same data model as every wizard page, including trialRequestLink
        // and trialRequestHost, so the form can point at the configured trial service.
        return renderWithVelocity(context, request, FILENAME);
    }
}
