/*
 * Installs a Guice servlet module that sends every request path through LicensingRedirectFilter,
 * with the binding source given an explicit priority through Sisu's Sources.prioritize.
 */
package com.telralix.nexus.licensing.internal;

import com.google.inject.AbstractModule;
import com.google.inject.servlet.ServletModule;

import javax.inject.Named;

import org.eclipse.sisu.inject.Sources;

@Named
public class LicensingModule extends AbstractModule {
  @Override
  protected void configure() {
    binder().withSource(Sources.prioritize(1610612736)).install(
        new ServletModule() {
          @Override
          protected void configureServlets() {
            filter("/*").through(LicensingRedirectFilter.class);
          }
        });
  }
}
