// Stand-in for Restlet 1.1's Status: an HTTP status code and its reason.
package org.restlet.data;

public class Status
{
  public static final Status SUCCESS_OK = new Status(200, "OK");

  public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");

  public static final Status CLIENT_ERROR_FORBIDDEN = new Status(403, "Forbidden");

  public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");

  public static final Status CLIENT_ERROR_FAILED_DEPENDENCY = new Status(424, "Failed Dependency");

  public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");

  private final int code;

  private final String description;

  /**
   * Without equals here, equal codes match only as one object; Restlet's Status compares codes.
   */
  public Status(final int code, final String description) {
    this.code = code;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return code + " " + description;
  }
}
