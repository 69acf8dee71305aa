/*
 * Reads the plugin's own Maven coordinates once, when the singleton is built, from the
 * pom.properties file under META-INF/maven/groupId/artifactId/ on the classpath. Construction
 * fails with IllegalStateException if that file is absent or if its groupId or artifactId differ
 * from the constants below. After that, getId and getVersion only read the stored coordinates.
 */
package com.telralix.nexus.licensing;

import static com.google.common.base.Preconditions.checkState;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.plugin.metadata.GAVCoordinate;

/**
 * Licensing plugin.
 *
 */
@Named
@Singleton
public class LicensingPlugin {
    /**
     * Prefix used in plugin ID.
     */
    public static final String ID_PREFIX = "licensing";

    /**
     * Maven groupId of plugin.
     */
    public static final String GROUP_ID = "com.telralix.nexus.plugins";

    /**
     * Maven artifactId of plugin.
     */
    public static final String ARTIFACT_ID = "nexus-licensing-plugin";

    /**
     * Set once by the constructor. It is never null after construction succeeds.
     */
    private GAVCoordinate coordinates;

    @Inject
    public LicensingPlugin() throws Exception {
        coordinates = loadCoordinates();
    }

    private GAVCoordinate loadCoordinates() throws IOException {
        URL url = getClass()
            .getResource(String.format("/META-INF/maven/%s/%s/pom.properties", GROUP_ID, ARTIFACT_ID));
        checkState(url != null, "Missing pom.properties");

        Properties props = new Properties();
        props.load(url.openStream());

        // A missing key falls back to "unknown", so a file without groupId or artifactId fails the
        // checks below. A missing version is kept as "unknown" and reaches getVersion.
        GAVCoordinate gav = new GAVCoordinate(
            props.getProperty("groupId", "unknown"),
            props.getProperty("artifactId", "unknown"),
            props.getProperty("version", "unknown")
        );

        // sanity checks
        checkState(GROUP_ID.equals(gav.getGroupId()), "Plugin groupId mismatch");
        checkState(ARTIFACT_ID.equals(gav.getArtifactId()), "Plugin artifactId mismatch");

        return gav;
    }

    public GAVCoordinate getCoordinates() {
        return coordinates;
    }

    public String getId() {
        return getCoordinates().getArtifactId();
    }

    public String getVersion() {
        return getCoordinates().getVersion();
    }
}
