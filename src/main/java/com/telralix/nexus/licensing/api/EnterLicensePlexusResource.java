/*
 * Serves the first licensing wizard page at /licensing/activate.html by rendering the
 * enter-license.vm template through the shared Velocity helper of the base class. It is a named
 * singleton exposed only as a ManagedPlexusResource, and it allows reads but not modification.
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
 * Licensing wizard first page handling resource.
 *
 */
@Named("enterLicenseTemplate")
@Typed(ManagedPlexusResource.class)
@Singleton
public class EnterLicensePlexusResource
    extends AbstractLicenseWizardPlexusResource
    implements ManagedPlexusResource
{
    public static final String RESOURCE_PATH = "/licensing/activate.html";

    private static final String FILENAME = "enter-license.vm";

    @Inject
    public EnterLicensePlexusResource(final ApplicationStatusSource applicationStatusSource,
                                      LicensingPlugin plugin)
    {
        super(RESOURCE_PATH, applicationStatusSource, plugin);
        // Reads are allowed and modification is not, so the page can only be fetched.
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
        // Variant and response are ignored, so the page depends only on the request root, the
        // server status and the injected configuration.
        return renderWithVelocity(context, request, FILENAME);
    }
}
