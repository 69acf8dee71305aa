// Stand-in for the host's TemplateEngine: renders a template with parameters.
package org.sonatype.sisu.goodies.template;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public interface TemplateEngine
{
  String render(Object owner, URL template, Map<String, Object> params) throws IOException;
}
