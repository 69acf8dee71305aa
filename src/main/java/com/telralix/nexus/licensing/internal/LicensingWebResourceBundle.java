/*
 * Serves two licensing HTML pages whose content is rendered from templates on demand. getResources
 * hands the web layer two HtmlTemplate resources bound to fixed paths, and a caller must call
 * prepare before reading size or stream, because only the prepared wrapper holds the bytes.
 * prepare calls renderTemplate, which collects parameters from the application status, the current
 * base URL, the plugin version and Config, then loads the template from the classpath and renders
 * it. Rendering repeats on every prepare call, so each response reflects current status and
 * configuration.
 */
package com.telralix.nexus.licensing.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.telralix.nexus.licensing.LicensingPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.web.BaseUrlHolder;
import org.sonatype.nexus.web.DelegatingWebResource;
import org.sonatype.nexus.web.WebResource;
import org.sonatype.nexus.web.WebResourceBundle;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.goodies.template.TemplateEngine;

/**
 * Licensing web-accessible resources.
 */
@Named
@Singleton
public class LicensingWebResourceBundle
    extends ComponentSupport
    implements WebResourceBundle
{
  public static final String ACTIVATE_PATH = "/licensing/activate.html";

  public static final String REQUEST_PATH = "/licensing/request.html";

  private final LicensingPlugin plugin;

  private final ApplicationStatusSource status;

  private final TemplateEngine templateEngine;

  private final Config config;

  //
  // Configuration
  //

  @Named
  @Singleton
  static class Config
  {
    /**
     * The name is a property placeholder: the value after ":-" is used when
     * nexus.license.trial.url is unset; this link must also parse as a URI because its host is
     * extracted during rendering.
     */
    @Inject
    @Named("${nexus.license.trial.url:-https://licensing.vendor.example/nexus/form/trial}")
    String trialRequestLink;

    @Inject
    @Named("${nexus.license.service.url:-https://licensing.vendor.example/nexus}")
    String licenseServiceLink;

    @Inject
    @Named("${nexus.license.activation.url:-https://licensing.vendor.example/nexus/form/confirm}")
    String licenseActivationLink;

    @Inject
    @Named("${nexus.bundle.type:-pro}")
    String bundleType;

    @Inject
    @Named("${nexus.licensing.templates.path:-/templates}")
    String templatesPath;

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("Config");
      sb.append("{trialRequestLink='").append(trialRequestLink).append('\'');
      sb.append(", licenseServiceLink='").append(licenseServiceLink).append('\'');
      sb.append(", licenseActivationLink='").append(licenseActivationLink).append('\'');
      sb.append(", bundleType='").append(bundleType).append('\'');
      sb.append(", templatesPath='").append(templatesPath).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }

  @Inject
  public LicensingWebResourceBundle(final LicensingPlugin plugin,
                                    final ApplicationStatusSource status,
                                    final TemplateEngine templateEngine,
                                    final Config config)
  {
    this.plugin = Preconditions.checkNotNull(plugin);
    this.status = Preconditions.checkNotNull(status);
    this.templateEngine = Preconditions.checkNotNull(templateEngine);
    this.config = Preconditions.checkNotNull(config);

    // Config.toString lists all five settings, so the effective values show up at debug level.
    log.debug("Config: {}", config);
  }

  @Override
  public List<WebResource> getResources() {
    // Nothing is rendered here; each entry only pairs a template name with the path it is served
    // at.
    return ImmutableList.<WebResource>of(
        new HtmlTemplate("licensing-activate.vm", ACTIVATE_PATH),
        new HtmlTemplate("licensing-request.vm", REQUEST_PATH)
    );
  }

  //
  // Templating
  //

  private byte[] renderTemplate(final String templateName) throws IOException {
    final Map<String, Object> params = Maps.newHashMap();

    // common params
    params.put("nexusVersion", status.getSystemStatus().getVersion());
    params.put("nexusRoot", BaseUrlHolder.get());
    params.put("appName", status.getSystemStatus().getAppName());
    params.put("formattedAppName", status.getSystemStatus().getFormattedAppName());
    params.put("pluginVersion", plugin.getVersion());

    // config defaults
    params.put("trialRequestLink", config.trialRequestLink);
    // URI.create throws IllegalArgumentException for a malformed link, and getHost yields null for
    // a link without a host part, such as a bare path.
    params.put("trialRequestHost", URI.create(config.trialRequestLink).getHost());
    params.put("licenseServiceUrl", config.licenseServiceLink);
    params.put("bundleType", config.bundleType);
    params.put("licenseActivationLink", config.licenseActivationLink);

    // load template source
    URL template = getClass().getResource(templateName);
    // A name without a leading slash resolves against this class's package, so the templates must
    // sit beside this class on the classpath; otherwise an IllegalStateException names the missing
    // template.
    Preconditions.checkState(template != null, "Missing template: %s", templateName);
    log.debug("Rendering template: {}", template);

    String content = templateEngine.render(this, template, params);
    // getBytes without a charset encodes with the platform default charset.
    return content.getBytes();
  }

  private class HtmlTemplate
      implements WebResource, WebResource.Prepareable
  {
    private final String path;

    private final String templateName;

    private HtmlTemplate(final String templateName, final String path) {
      this.templateName = templateName;
      this.path = path;
    }

    @Override
    public String getPath() {
      return path;
    }

    @Override
    public String getContentType() {
      return "text/html";
    }

    @Override
    public long getLastModified() {
      // Returning the current time together with isCacheable false makes every request look
      // freshly modified.
      return System.currentTimeMillis();
    }

    @Override
    public boolean isCacheable() {
      return false;
    }

    @Override
    public long getSize() {
      // Size and stream are only available on the object returned by prepare; calling them on the
      // unprepared resource always throws.
      throw new UnsupportedOperationException("Preparation required");
    }

    @Override
    public InputStream getInputStream() throws IOException {
      throw new UnsupportedOperationException("Preparation required");
    }

    @Override
    public WebResource prepare() throws IOException {
      return new DelegatingWebResource(this)
      {
        // Rendering runs while the wrapper is constructed, so an IOException or
        // IllegalStateException from renderTemplate escapes from prepare itself.
        private final byte[] content = renderTemplate(templateName);

        @Override
        public long getSize() {
          return content.length;
        }

        @Override
        public InputStream getInputStream() throws IOException {
          // Each call wraps the same rendered array in a new stream, so repeated reads all see
          // identical content.
          return new ByteArrayInputStream(content);
        }
      };
    }
  }
}
