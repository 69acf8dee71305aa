// Stand-in for the host's EventSubscriber: a component that the host registers with its event bus.
package org.sonatype.nexus.events;

public interface EventSubscriber
{
}
