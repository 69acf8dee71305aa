// Stand-in for the host REST bridge's VelocityRepresentation: a template from a class loader, rendered by Velocity.
package org.sonatype.plexus.rest.representation;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.resource.Representation;
import org.sonatype.sisu.goodies.template.VelocityTemplateEngine;

public class VelocityRepresentation
    extends Representation
{
  private final String templateName;

  private final ClassLoader classLoader;

  private final Map<String, Object> dataModel;

  public VelocityRepresentation(final Context context, final String templateName, final ClassLoader classLoader,
                                final Map<String, Object> dataModel, final MediaType mediaType)
  {
    super(mediaType);
    this.templateName = templateName;
    this.classLoader = classLoader;
    this.dataModel = dataModel;
  }

  @Override
  public InputStream getStream() throws IOException {
    final URL template = classLoader.getResource(templateName.replaceFirst("^/", ""));
    if (template == null) {
      throw new FileNotFoundException("Missing template: " + templateName);
    }
    final String text = new VelocityTemplateEngine().render(this, template, dataModel);
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }
}
