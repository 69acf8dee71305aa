/*
 * Exercises the licensing resources by calling their get, upload and delete methods directly with
 * Restlet objects, on one host shared by every test through a ClassRule. The host's licensing
 * library refuses every license, so each install, upload or fetch is checked for how it reports
 * that refusal. It can come as a PlexusResourceException with a status, as a status set on the
 * Response with a body returned, or as an HTML page. Single beans come from the Guice injector,
 * and types with several implementations are collected through the Sisu BeanLocator. Because the
 * host is shared, a test that changes it, such as stopping the license service, can affect tests
 * run after it.
 */
package com.telralix.nexus.licensing;

import static com.telralix.nexus.licensing.TestHost.file;
import static com.telralix.nexus.licensing.TestHost.request;
import static com.telralix.nexus.licensing.TestHost.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.telralix.nexus.licensing.api.LicenseInstallPlexusResource;
import com.telralix.nexus.licensing.api.LicenseUtil;
import com.telralix.nexus.licensing.api.LicensingPlexusResource;
import com.telralix.nexus.licensing.error.reporting.LicenseErrorReportBundleContentContributor;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.eclipse.sisu.inject.BeanLocator;
import org.junit.ClassRule;
import org.junit.Test;
import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Response;
import org.restlet.resource.InputRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;
import org.sonatype.nexus.error.report.ErrorReportBundleEntry;
import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;
import org.sonatype.nexus.plugins.ui.contribution.UiContributor;
import org.sonatype.plexus.rest.resource.ManagedPlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;
import org.sonatype.security.realms.tools.StaticSecurityResource;

/**
 * The license jobs, driven as the host drives them, with the license invalid throughout.
 */
public class LicensingResourcesTest
{
  private static final String UPLOAD = "/service/local/licensing/upload";

  /**
   * Exact message expected when the library rejects a file; the quoted part is the library's own
   * reason.
   */
  private static final String REFUSED = "License refused: \"this licensing library accepts none\".";

  @ClassRule
  public static final TestHost HOST = new TestHost();

  private final Context context = new Context();

  /**
   * Although JSON is requested, the checks match XML tags, as xml() renders the returned object.
   */
  private final Variant json = new Variant(MediaType.APPLICATION_JSON);

  private static <T> T bean(final Class<T> type) {
    return HOST.host.injector.getInstance(type);
  }

  private String details() throws Exception {
    final LicensingPlexusResource resource = bean(LicensingPlexusResource.class);
    return xml(resource, resource.get(context, request("/service/local/licensing", "/service/local/licensing", null),
        new Response(), json));
  }

  /**
   * Any outcome other than a 400 PlexusResourceException fails the test, a successful upload
   * included. The exception is returned so callers can check its message.
   */
  private PlexusResourceException uploadFails(final List<FileItem> files) throws Exception {
    try {
      bean(LicensingPlexusResource.class).upload(context, request("/licensing", "/licensing", null), new Response(),
          files);
    }
    catch (PlexusResourceException e) {
      assertEquals(400, e.getStatus().getCode());
      return e;
    }
    throw new AssertionError("upload was not refused");
  }

  @Test
  public void detailsSayNotLicensed() throws Exception {
    final String details = details();
    // With no license every field falls back to a placeholder: the type Not licensed, N/A for
    // contact and expiry, and 0 users.
    assertTrue(details, details.contains("<licenseType>Not licensed</licenseType>"));
    assertTrue(details, details.contains("<contactName>N/A</contactName>"));
    assertTrue(details, details.contains("<expirationDate>N/A</expirationDate>"));
    assertTrue(details, details.contains("<maxLicensedUsers>0</maxLicensedUsers>"));
  }

  @Test
  public void uploadGivesTheLicensingLibrarysRefusalAs400() throws Exception {
    // Three failures share status 400 but differ in message: a rejected file, no file, and two
    // files.
    assertEquals(REFUSED, uploadFails(Collections.singletonList(file("not a license"))).getMessage());
    assertEquals("License file not uploaded.", uploadFails(Collections.<FileItem>emptyList()).getMessage());
    assertEquals("Too many files uploaded.", uploadFails(Arrays.asList(file("a"), file("b"))).getMessage());
  }

  @Test
  public void uninstallLeavesNoLicense() throws Exception {
    // Deleting when nothing is installed must not throw, and the details must still say Not
    // licensed.
    bean(LicensingPlexusResource.class).delete(context, request("/licensing", "/licensing", null), new Response());
    assertTrue(details().contains("<licenseType>Not licensed</licenseType>"));
  }

  private Object install(final String uri, final Representation entity, final List<FileItem> files,
                         final Response response)
      throws Exception
  {
    // Each call puts a JSON-driving XStream into the shared context under plexus.xstream.json,
    // replacing the one from the previous call.
    context.getAttributes().put("plexus.xstream.json", new XStream(new JsonHierarchicalStreamDriver()));
    // The first bean the locator returns is used; if several existed, the locator's order would
    // decide which.
    final LicenseInstallPlexusResource resource = beans(LicenseInstallPlexusResource.class).get(0);
    return resource.upload(context, request(UPLOAD, uri, entity), response, files);
  }

  @Test
  public void installByUploadAnswersTheRefusalWithItsStatus() throws Exception {
    final Representation binary = new InputRepresentation(InputStream.nullInputStream(), MediaType.valueOf(
        "application/octet-stream"));
    Response response = new Response();
    // Unlike the details resource's upload, this resource reports a refusal by setting the
    // response status and returning a body, not by throwing.
    String result = new XStream().toXML(install(UPLOAD, binary, Collections.singletonList(file("not a license")),
        response));
    assertEquals(400, response.getStatus().getCode());
    // The quotes are escaped twice: the returned text already holds &quot;, and toXML escapes its
    // ampersand again.
    assertTrue(result, result.contains("License refused: &amp;quot;this licensing library accepts none&amp;quot;."));

    // The same bytes, sent as base64 text with type text/plain, must also end in 400.
    final String base64 = Base64.getEncoder().encodeToString("not a license".getBytes(StandardCharsets.UTF_8));
    response = new Response();
    install(UPLOAD, new StringRepresentation(base64, MediaType.TEXT_PLAIN),
        Collections.singletonList(file(base64)), response);
    assertEquals(400, response.getStatus().getCode());

    response = new Response();
    result = new XStream().toXML(install(UPLOAD, binary, Collections.<FileItem>emptyList(), response));
    // No file at all gives 424 with its own message, not the 400 of a refused file.
    assertEquals(424, response.getStatus().getCode());
    assertTrue(result, result.contains("Need exactly one license file to install."));
  }

  @Test
  public void installByUploadWithAPathAnswersAnHtmlPage() throws Exception {
    final Response response = new Response();
    // The /ie suffix turns the answer into an HTML page with status 200. The refusal is carried
    // inside the page rather than in the status.
    final Representation page = (Representation) install(UPLOAD + "/ie", new InputRepresentation(
        new ByteArrayInputStream(new byte[0]), MediaType.valueOf("application/octet-stream")),
        Collections.singletonList(file("not a license")), response);
    assertEquals(200, response.getStatus().getCode());
    assertEquals(MediaType.TEXT_HTML, page.getMediaType());
    final String html = page.getText();
    assertTrue(html, html.startsWith("<html><body>") && html.contains("License refused: &quot;this licensing"));
  }

  private String fetchFails(final String uri) throws Exception {
    final LicenseInstallPlexusResource resource = beans(LicenseInstallPlexusResource.class).get(0);
    try {
      // Any get that returns normally fails the test; a 424 PlexusResourceException gives back its
      // message.
      resource.get(context, request(UPLOAD, uri, null), new Response(), json);
      throw new AssertionError("fetched a license by " + uri);
    }
    catch (PlexusResourceException e) {
      assertEquals(424, e.getStatus().getCode());
      return e.getMessage();
    }
  }

  @Test
  public void fetchByFingerprintAsksTheLicenceService() throws Exception {
    final String fingerprint = bean(LicenseUtil.class).getFingerprint();
    final String service =
        "http://localhost:" + HOST.host.licenseService.getAddress().getPort() + "/nexus/rest/license";
    // The invalid cases below depend on this shape: 40 lowercase hex characters.
    assertTrue(fingerprint.matches("[0-9a-f]{40}"));
    assertEquals("Could not connect to license service: " + service + "\nHTTP/1.1 403 Forbidden",
        fetchFails(UPLOAD + "/" + fingerprint));
    assertEquals("Could not connect to license service: " + service + "\nHTTP/1.1 403 Forbidden",
        fetchFails(UPLOAD + "/" + fingerprint + "?redirect=true"));
    assertEquals("Invalid fingerprint to retrieve and install: /" + fingerprint.substring(1),
        fetchFails(UPLOAD + "/" + fingerprint.substring(1)));
    assertEquals("Invalid fingerprint to retrieve and install: /" + fingerprint.toUpperCase(),
        fetchFails(UPLOAD + "/" + fingerprint.toUpperCase()));

    // Stopping the shared service affects any later test that contacts it; with no connection the
    // message has no status line.
    HOST.host.licenseService.stop(0);
    assertEquals("Could not connect to license service: " + service, fetchFails(UPLOAD + "/" + fingerprint));
  }

  @Test
  public void wizardPagesRenderTheirTemplates() throws Exception {
    final List<ManagedPlexusResource> pages = beans(ManagedPlexusResource.class);
    // Exactly two managed resources are expected, the wizard pages. Each is fetched at its own
    // resource URI with a null variant.
    assertEquals(2, pages.size());
    for (ManagedPlexusResource page : pages) {
      final String html = ((Representation) page.get(context, request(page.getResourceUri(), page.getResourceUri(),
          null), new Response(), null)).getText();
      assertTrue(html, html.contains("licensing plugin " + System.getProperty("plugin.version")));
      assertTrue(html, html.contains("href=\"https://licensing.telralix.com/nexus/form/trial\""));
    }
  }

  @Test
  public void errorReportTellsTheFingerprintAndWhyTheDetailsAreMissing() throws Exception {
    final ErrorReportBundleEntry[] entries = bean(LicenseErrorReportBundleContentContributor.class).getEntries();
    assertEquals(1, entries.length);
    assertEquals("license.txt", entries[0].getEntryName());
    final String text = new String(entries[0].getContent().readAllBytes());
    // The report opens with the fingerprint line. Since no license is installed, it then explains
    // why the details are missing instead of listing them.
    assertTrue(text, text.startsWith("License ID: " + bean(LicenseUtil.class).getFingerprint() + "\n"
        + "Unable to retrieve license details:\n"));
    assertTrue(text, text.contains("No license installed."));
  }

  @Test
  public void securityResourcesDeclareTheLicensingPrivilege() throws Exception {
    int resources = 0;
    for (StaticSecurityResource resource : beans(StaticSecurityResource.class)) {
      // Each declared resource path is loaded from the classpath and must name the nexus:licensing
      // privilege.
      try (InputStream in = getClass().getResourceAsStream(resource.getResourcePath())) {
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<value>nexus:licensing</value>"));
      }
      resources++;
    }
    // The count makes sure an empty locator result cannot pass the loop with no checks; exactly
    // two resources are expected.
    assertEquals(2, resources);
  }

  @Test
  public void pluginIdentifiesItselfToUiAndDocumentation() throws Exception {
    final String version = System.getProperty("plugin.version");
    // Two classes named LicensingPlugin live in different packages, and both must report the
    // build's plugin.version.
    assertEquals(version, bean(LicensingPlugin.class).getVersion());
    assertEquals(version, bean(com.telralix.nexus.licensing.plugin.LicensingPlugin.class).getCoordinates()
        .getVersion());
    for (UiContributor contributor : beans(UiContributor.class)) {
      assertEquals("com.telralix.nexus.plugins:nexus-licensing-plugin", contributor.contribute(false).toString());
    }
    for (AbstractDocumentationNexusResourceBundle bundle : beans(AbstractDocumentationNexusResourceBundle.class)) {
      assertEquals("nexus-licensing-plugin", bundle.getPluginId());
    }
    // These size checks keep the loops above from passing with no beans at all.
    assertEquals(2, beans(UiContributor.class).size());
    assertEquals(2, beans(AbstractDocumentationNexusResourceBundle.class).size());
  }

  /**
   * Collects every bean the BeanLocator finds for the type, where injector.getInstance yields only
   * one.
   */
  private static <T> List<T> beans(final Class<T> type) {
    final List<T> beans = new ArrayList<T>();
    HOST.host.injector.getInstance(BeanLocator.class).locate(Key.get(type))
        .forEach(entry -> beans.add(entry.getValue()));
    return beans;
  }
}
