// Stand-in for the host REST bridge's ErrorMessage: one error of an error answer.
package org.sonatype.plexus.rest.resource.error;

public class ErrorMessage
{
  private String id;

  private String msg;

  public void setId(final String id) {
    this.id = id;
  }

  public void setMsg(final String msg) {
    this.msg = msg;
  }
}
