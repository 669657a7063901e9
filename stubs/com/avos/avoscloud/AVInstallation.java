// Stand-in for LeanCloud's AVInstallation: one installation id for this process.
package com.avos.avoscloud;

import java.util.UUID;

/**
 * A new id on each process start; LeanCloud's installation id persists across launches.
 */
public class AVInstallation {
    private static final AVInstallation CURRENT = new AVInstallation();
    private final String installationId = UUID.randomUUID().toString().replace("-", "");

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public String getInstallationId() {
        return installationId;
    }
}
