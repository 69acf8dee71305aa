// Stand-in for the host REST bridge's ErrorResponse: the errors of an error answer.
package org.sonatype.plexus.rest.resource.error;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse
{
  private final List<ErrorMessage> errors = new ArrayList<ErrorMessage>();

  public void addError(final ErrorMessage error) {
    errors.add(error);
  }
}
