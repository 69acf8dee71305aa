// Stand-in for the host's Velocity template engine: renders with Velocity 1.7, logging nothing.
package org.sonatype.sisu.goodies.template;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;

public class VelocityTemplateEngine
    implements TemplateEngine
{
  private static final VelocityEngine VELOCITY = new VelocityEngine();

  static {
    VELOCITY.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
    VELOCITY.init();
  }

  @Override
  public String render(final Object owner, final URL template, final Map<String, Object> params) throws IOException {
    try (Reader reader = new InputStreamReader(template.openStream(), StandardCharsets.UTF_8)) {
      final StringWriter out = new StringWriter();
      VELOCITY.evaluate(new VelocityContext(new HashMap<String, Object>(params)), out, template.toString(), reader);
      return out.toString();
    }
  }
}
