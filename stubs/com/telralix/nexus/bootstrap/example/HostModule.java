// Host example: what the host supplies to the plugin's components (see HostExample).
package com.telralix.nexus.bootstrap.example;

import java.io.File;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.name.Names;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.telralix.nexus.licensing.AbstractCommercialApplicationStatusSource;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.codehaus.plexus.logging.LogEnabled;
import org.codehaus.plexus.logging.console.ConsoleLogger;
import org.eclipse.sisu.wire.ParameterKeys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.ProductLicenseManager;
import org.sonatype.licensing.product.util.LicenseFingerprinter;
import org.sonatype.nexus.ApplicationStatusSource;
import org.sonatype.nexus.SystemStatus;
import org.sonatype.nexus.apachehttpclient.Hc4Provider;
import org.sonatype.nexus.common.app.ApplicationLicense;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.security.configuration.model.SecurityConfiguration;
import org.sonatype.security.configuration.source.SecurityConfigurationSource;
import org.sonatype.sisu.goodies.template.TemplateEngine;
import org.sonatype.sisu.goodies.template.VelocityTemplateEngine;

class HostModule
    extends AbstractModule
{
  private final Properties properties;

  private final File workDirectory;

  HostModule(final Properties properties, final File workDirectory) {
    this.properties = properties;
    this.workDirectory = workDirectory;
  }

  @Override
  protected void configure() {
    bind(ParameterKeys.PROPERTIES).toInstance(properties);
    bind(ApplicationStatusSource.class).to(HostStatusSource.class);
    bind(AbstractCommercialApplicationStatusSource.class).to(HostStatusSource.class);
    bind(ApplicationConfiguration.class).toInstance(key -> new File(workDirectory, key));
    final SecurityConfiguration security = new SecurityConfiguration("anonymous");
    bind(SecurityConfigurationSource.class).annotatedWith(Names.named("static")).toInstance(() -> security);
    final HttpClient httpClient = HttpClients.createDefault();
    bind(Hc4Provider.class).toInstance(() -> httpClient);
    bind(TemplateEngine.class).to(VelocityTemplateEngine.class);
    bind(ProductLicenseManager.class).in(Singleton.class);
    bind(LicenseFingerprinter.class).toInstance(new LicenseFingerprinter(workDirectory.getPath()));
    bind(Feature.class).annotatedWith(Names.named("NexusProfessional"))
        .toInstance(new Feature("NexusProfessional", "Nexus Professional"));
    bind(ApplicationLicense.class).to(HostLicense.class);
    bind(Logger.class).toInstance(LoggerFactory.getLogger("nexus-licensing-plugin"));
    bind(EventBus.class).toInstance(new EventBus("host"));
    // the host's container gives each LogEnabled component its logger
    bindListener(new AbstractMatcher<TypeLiteral<?>>()
    {
      @Override
      public boolean matches(final TypeLiteral<?> type) {
        return LogEnabled.class.isAssignableFrom(type.getRawType());
      }
    }, new TypeListener()
    {
      @Override
      public <I> void hear(final TypeLiteral<I> type, final TypeEncounter<I> encounter) {
        encounter.register((InjectionListener<I>) component -> ((LogEnabled) component)
            .enableLogging(new ConsoleLogger(org.codehaus.plexus.logging.Logger.LEVEL_INFO, type.toString())));
      }
    });
  }

  /**
   * The host's status source: its version and names; the license state comes from the licensing library.
   */
  @Singleton
  static class HostStatusSource
      extends AbstractCommercialApplicationStatusSource
  {
    @Inject
    HostStatusSource(final ProductLicenseManager licenseManager) {
      super(licenseManager);
      // These values are fixed here, unlike the host's status source, which reports the version
      // and names of the running installation.
      getSystemStatus().setVersion("2.14-example");
      getSystemStatus().setAppName("Nexus Repository Manager");
      getSystemStatus().setFormattedAppName("Nexus Repository Manager Professional 2.14-example");
    }
  }

  /**
   * A license is required; it is valid only while the licensing library holds an installed, unexpired one.
   */
  static class HostLicense
      implements ApplicationLicense
  {
    private final AbstractCommercialApplicationStatusSource status;

    @Inject
    HostLicense(final AbstractCommercialApplicationStatusSource status) {
      this.status = status;
    }

    public boolean isRequired() {
      return true;
    }

    public boolean isValid() {
      status.updateSystemStatus();
      final SystemStatus systemStatus = status.getSystemStatus();
      return systemStatus.isLicenseInstalled() && !systemStatus.isLicenseExpired();
    }
  }
}
