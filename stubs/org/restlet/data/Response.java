// Stand-in for Restlet 1.1's Response: the status a resource sets on its answer.
package org.restlet.data;

public class Response
{
  private Status status = Status.SUCCESS_OK;

  public Status getStatus() {
    return status;
  }

  public void setStatus(final Status status) {
    this.status = status;
  }
}
