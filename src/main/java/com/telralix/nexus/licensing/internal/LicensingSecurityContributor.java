/*
 * Supplies an in-memory security configuration holding four application privileges in the
 * licensing domain, built fresh on each getContribution call. The privilege ids are public
 * constants so they can be referenced by name outside this class.
 */
package com.telralix.nexus.licensing.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Singleton;

import org.apache.commons.lang.StringUtils;
import org.sonatype.nexus.security.config.MemorySecurityConfiguration;
import org.sonatype.nexus.security.config.SecurityConfiguration;
import org.sonatype.nexus.security.config.SecurityContributor;
import org.sonatype.nexus.security.config.SecurityContributorSupport;
import org.springframework.stereotype.Component;

/**
 * Contributes licensing privileges.
 *
 */

@ConditionalOnEdition(pro = true, community = true)
@Component
@Singleton
public class LicensingSecurityContributor
    extends SecurityContributorSupport
    implements SecurityContributor
{
  public static final String LICENSING_DOMAIN = "licensing";
  public static final String LICENSING_ALL_PRIV_ID = "nx-licensing-all";

  public static final String LICENSING_CREATE_PRIV_ID = "nx-licensing-create";

  public static final String LICENSING_READ_PRIV_ID = "nx-licensing-read";
  public static final String LICENSING_UNINSTALL_PRIV_ID = "nx-licensing-uninstall";

  public static final String LICENSING_UNINSTALL_PRIV_DESCRIPTION = "Uninstall permission for Licensing";

  @Override
  public SecurityConfiguration getContribution() {
    MemorySecurityConfiguration config = new MemorySecurityConfiguration();
    // Descriptions are built by capitalizing the domain, giving for example "All permissions for
    // Licensing", and the action "*" is a wildcard over the domain's actions.
    config.addPrivilege(
        createApplicationPrivilege(LICENSING_ALL_PRIV_ID,
            "All permissions for " + StringUtils.capitalize(LICENSING_DOMAIN),
            LICENSING_DOMAIN,
            "*")
    );
    // The create privilege also carries read, so a holder can view the license it installs.
    config.addPrivilege(
        createApplicationPrivilege(LICENSING_CREATE_PRIV_ID,
            "Create permission for " + StringUtils.capitalize(LICENSING_DOMAIN),
            LICENSING_DOMAIN,
            "create,read")
    );
    config.addPrivilege(
        createApplicationPrivilege(LICENSING_READ_PRIV_ID,
            "Read permission for " + StringUtils.capitalize(LICENSING_DOMAIN),
            LICENSING_DOMAIN,
            "read")
    );

    // Uninstall maps to the delete action and takes its description from a fixed constant rather
    // than the capitalized-domain pattern, though the text comes out in the same form.
    config.addPrivilege(
        createApplicationPrivilege(
            LICENSING_UNINSTALL_PRIV_ID,
            LICENSING_UNINSTALL_PRIV_DESCRIPTION,
            LICENSING_DOMAIN,
            "delete")
    );
    return config;
  }
}
