// Stand-in for the host REST bridge's ManagedPlexusResource: a resource that the host serves at its own path.
package org.sonatype.plexus.rest.resource;

public interface ManagedPlexusResource
    extends PlexusResource
{
}
