/*
 * Base class for the read-only pages of the licensing wizard. Each subclass supplies a resource
 * URI and a render method, and get always delegates to that render method. Subclasses call
 * renderWithVelocity with a template file name. It builds a map of server status, plugin version
 * and configured licensing links, and returns a Velocity page loaded through the concrete class's
 * class loader. The links and template folder arrive through the injected setConfiguration after
 * construction, so renderWithVelocity relies on that injection having run first.
 */
package com.telralix.nexus.licensing.api;

import com.google.common.base.Preconditions;
import com.telralix.nexus.licensing.LicensingPlugin;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.rest.AbstractNexusPlexusResource;
import org.sonatype.plexus.rest.representation.VelocityRepresentation;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;

/**
 * Superclass for the resources to implement activation and trial license requesting.
 *
 */
public abstract class AbstractLicenseWizardPlexusResource
    extends AbstractNexusPlexusResource
{
    private final String path;

    private ApplicationStatusSource status;

    private LicensingPlugin plugin;

    private String trialRequestLink;

    private String licenseServiceUrl;

    private String bundleType;

    private String licenseActivationLink;

    private String templatesPath;

    public AbstractLicenseWizardPlexusResource(final String resourceUri,
                                               final ApplicationStatusSource status,
                                               final LicensingPlugin plugin)
    {
        this.status = Preconditions.checkNotNull(status, "status source must not be null");
        this.plugin = Preconditions.checkNotNull(plugin, "plugin instance must not be null");

        Preconditions.checkNotNull(resourceUri, "resource path must not be null");
        // Adds a leading slash when one is missing, so "licensing/x.html" becomes
        // "/licensing/x.html". A URI that already starts with a slash is kept as is.
        path = resourceUri.startsWith("/") ? resourceUri : ("/" + resourceUri);
    }

    /**
     * Each value comes from the named property, or from the text after ":-" when the property is
     * unset. For example, templatesPath defaults to "/templates" and bundleType to "pro".
     */
    @Inject
    public void setConfiguration(@Named("${nexus.license.trial.url:-https://licensing.telralix.com/nexus/form/trial}")
                                 String trialRequestLink,
                                 @Named("${nexus.license.service.url:-https://licensing.telralix.com/nexus}")
                                 String licenseServiceLink,
                                 @Named("${nexus.license.activation.url:-https://licensing.telralix.com/nexus/form/confirm}")
                                 String licenseActivationLink,
                                 @Named("${nexus.bundle.type:-pro}")
                                 String bundleType,
                                 @Named("${nexus.licensing.templates.path:-/templates}")
                                 String templatesPath) {
        this.trialRequestLink = trialRequestLink;
        this.licenseActivationLink = licenseActivationLink;
        this.licenseServiceUrl = licenseServiceLink;
        this.bundleType = bundleType;
        this.templatesPath = templatesPath;
    }

    protected abstract Representation render(Context context,
                                             Request request,
                                             Response response,
                                             Variant variant)
        throws ResourceException;

    /**
     * Returns null, so these resources declare no object type for a request body.
     */
    public Object getPayloadInstance() {
        return null;
    }

    public String getResourceUri() {
        return this.path;
    }

    public PathProtectionDescriptor getResourceProtection() {
        // no path protection
        return null;
    }

    /**
     * Takes the list built by the superclass, empties it and reuses it, so XHTML is the only
     * variant offered.
     */
    @Override
    public List<Variant> getVariants() {
        List<Variant> result = super.getVariants();
        result.clear();
        result.add(new Variant(MediaType.APPLICATION_XHTML_XML));

        return result;
    }

    @Override
    public Representation get(final Context context,
                              final Request request,
                              final Response response,
                              final Variant variant)
        throws ResourceException
    {
        return render(context, request, response, variant);
    }

    protected Representation renderWithVelocity(final Context context,
                                                final Request request,
                                                final String filename)
        throws ResourceException
    {
        // The keys below are the variable names the templates can read.
        Map<String, Object> dataModel = new HashMap<String, Object>();
        dataModel.put("nexusVersion", status.getSystemStatus().getVersion());
        // Root reference of the incoming request, giving templates a base for links back to this
        // server.
        dataModel.put("nexusRoot", request.getRootRef().toString());
        dataModel.put("appName", status.getSystemStatus().getAppName());
        dataModel.put("formattedAppName", status.getSystemStatus().getFormattedAppName());
        dataModel.put("pluginVersion", plugin.getVersion());

        // url/location configuration
        dataModel.put("trialRequestLink", trialRequestLink);
        // URI.create throws IllegalArgumentException on a malformed link, and getHost returns null
        // when the link has no host. The default link gives "licensing.telralix.com".
        dataModel.put("trialRequestHost", URI.create(trialRequestLink).getHost());
        dataModel.put("licenseServiceUrl", licenseServiceUrl);
        dataModel.put("bundleType", bundleType);
        dataModel.put("licenseActivationLink", licenseActivationLink);

        // The template path is templatesPath, then "/", then the file name, which gives
        // "/templates/enter-license.vm" with the defaults. getClass() returns the subclass, so the
        // template is looked up through that class's loader, and the page is produced as
        // text/html.
        return new VelocityRepresentation(context, templatesPath + "/" + filename, getClass().getClassLoader(), dataModel,
            MediaType.TEXT_HTML);
    }
}
