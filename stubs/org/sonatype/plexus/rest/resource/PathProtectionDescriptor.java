// Stand-in for the host REST bridge's PathProtectionDescriptor: the security filter a path asks of the host.
package org.sonatype.plexus.rest.resource;

public class PathProtectionDescriptor
{
  private final String pathPattern;

  private final String filterExpression;

  public PathProtectionDescriptor(final String pathPattern, final String filterExpression) {
    this.pathPattern = pathPattern;
    this.filterExpression = filterExpression;
  }

  @Override
  public String toString() {
    return pathPattern + "=" + filterExpression;
  }
}
