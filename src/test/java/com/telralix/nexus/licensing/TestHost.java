/*
 * Runs a HostExample around each test as a JUnit rule: before() creates a fresh temporary folder
 * and starts the host with that folder as its work directory, and after() stops the host and then
 * deletes the folder. The static helpers build a Request and an uploaded FileItem of the kinds the
 * host's REST bridge passes to a resource, and render a result as the host's XML, so tests can
 * call resources directly.
 */
package com.telralix.nexus.licensing;

import com.telralix.nexus.bootstrap.example.HostExample;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.resource.Representation;
import org.sonatype.plexus.rest.resource.PlexusResource;

/**
 * Starts the host example on a free port with a temporary work directory, and hands requests and files to
 * resources as the host does.
 */
final class TestHost
    extends ExternalResource
{
  final TemporaryFolder work = new TemporaryFolder();

  HostExample host;

  @Override
  protected void before() throws Throwable {
    work.create();
    final Properties settings = new Properties();
    // Port 0 lets the host bind any free port, so test runs do not clash over a fixed one.
    settings.setProperty("nexus.port", "0");
    settings.setProperty("nexus.work", work.getRoot().getPath());
    host = new HostExample(settings);
  }

  @Override
  protected void after() {
    try {
      host.stop();
    }
    catch (Exception e) {
      // after() cannot throw checked exceptions, so a failed stop is wrapped, and the folder is
      // then left undeleted.
      throw new IllegalStateException(e);
    }
    work.delete();
  }

  static Request request(final String resourcePath, final String uri, final Representation entity) {
    return new Request(new Reference("http://localhost/", "http://localhost/"), new Reference(resourcePath, uri),
        entity);
  }

  static FileItem file(final String content) throws IOException {
    final FileItem item = new DiskFileItemFactory().createItem("file", "application/octet-stream", false, "x.lic");
    try (OutputStream out = item.getOutputStream()) {
      out.write(content.getBytes(StandardCharsets.UTF_8));
    }
    return item;
  }

  /**
   * The result as the host writes it in XML.
   */
  static String xml(final PlexusResource resource, final Object result) {
    final XStream xstream = new XStream();
    resource.configureXStream(xstream);
    return xstream.toXML(result);
  }
}
