/*
 * Blocks requests with HTTP 402 while a license is required but not valid, using a path
 * allow-list. Session, status and ext-direct endpoints and the license REST endpoints stay open so
 * a user can still sign in and install a license. Other paths under /service, /content and
 * /repository are refused, and everything else passes. When no license is required, or the license
 * is valid, every request goes straight down the chain.
 */
package com.telralix.nexus.licensing.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.ApplicationLicense;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * {@link Filter} that rejects service, content and repository requests with 402 when the license is invalid.
 *
 */
@ConditionalOnEdition(pro = true, community = true)
@WebFilter("/*")
@Order(-1610612736)
@Component
@Singleton
public class LicensingRedirectFilter
    extends ComponentSupport
    implements Filter
{
  private final Provider<ApplicationLicense> applicationLicense;

  @Inject
  public LicensingRedirectFilter(final Provider<ApplicationLicense> applicationLicense) {
    this.applicationLicense = Preconditions.checkNotNull(applicationLicense);
  }

  @Override
  public void init(final FilterConfig config) throws ServletException {
    // ignore
  }

  @Override
  public void destroy() {
    // ignore
  }

  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
      throws IOException, ServletException
  {
    // The license is fetched through the provider on each request, so the check reflects its state
    // at request time rather than when the filter was built.
    ApplicationLicense applicationLicense = this.applicationLicense.get();

    if (applicationLicense.isRequired() && !applicationLicense.isValid()) {
      log.trace("License is invalid");

      HttpServletRequest httpRequest = (HttpServletRequest) request;
      HttpServletResponse httpResponse = (HttpServletResponse) response;

      String contextPath = httpRequest.getContextPath();
      String requestUri = httpRequest.getRequestURI();
      // Strips the context path so the prefixes below match however the application is mounted.
      // For example, context /nexus and URI /nexus/service/rest/v1/status give
      // /service/rest/v1/status, which falls to the deny branch.
      String requestPath = requestUri.substring(contextPath.length(), requestUri.length());
      log.trace("Request path: {}", requestPath);

      boolean allow;

      // Branch order matters: the narrower /service prefixes must be tested before the broad
      // /service deny branch below, or they would be refused too.
      if (requestPath.startsWith("/service/rapture/session")

          || requestPath.startsWith("/service/local/status")

          || requestPath.startsWith("/service/extdirect")) {

        allow = true;
      }
      else if ( requestPath.startsWith("/service/rest/beta/system/license") //allow interactions with license

          || requestPath.startsWith("/service/rest/v1/system/license") ){

        allow = true;
      }
      else if (requestPath.startsWith("/service") || requestPath.startsWith("/content") || requestPath.startsWith("/repository")) {

        allow = false;
      }
      else {
        allow = true;
      }

      if (!allow) {
        log.trace("Deny: {}", requestPath);

        // sendError commits the response, and returning here keeps the rest of the chain from
        // running on it.
        httpResponse.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED, "Invalid license");
        return; // break the chain!
      }
    }

    chain.doFilter(request, response);
  }
}
