/*
 * Resets the client's per-session state in one call: it reloads the client config, clears
 * announcement state and resets the mode hints.
 */
package dev.renvalor.locations.client;

import dev.renvalor.locations.announcement.ClientAnnouncementManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.network.ClientModeHints;

public final class ClientSessionCaches {
    private ClientSessionCaches() {
    }

    public static void invalidateAll() {
        ClientConfig.reload();
        ClientAnnouncementManager.cleanup();
        ClientModeHints.reset();
    }
}
