/*
 * Tracks which runtime mode the client should prefer. The mode comes from the latest handshake
 * status and falls back to MULTIPLAYER_BOTH.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.runtime.RuntimeMode;

public final class ClientModeHints {
    /**
     * Volatile so that a mode set on one thread is seen by readers on other threads.
     */
    private static volatile RuntimeMode preferredMode = RuntimeMode.MULTIPLAYER_BOTH;

    private ClientModeHints() {}

    public static RuntimeMode getPreferredMode() {
        return preferredMode;
    }

    public static void updateFromHandshake(ClientHandshakeStatus status) {
        // Only an unmodded server or a version mismatch switches to MULTIPLAYER_CLIENT. A
        // handshake that is idle or still awaiting its response keeps MULTIPLAYER_BOTH.
        preferredMode = switch (status) {
            case MODDED_SERVER -> RuntimeMode.MULTIPLAYER_BOTH;
            case UNMODDED_SERVER, VERSION_MISMATCH -> RuntimeMode.MULTIPLAYER_CLIENT;
            case IDLE, AWAITING_RESPONSE -> RuntimeMode.MULTIPLAYER_BOTH;
        };
    }

    public static void reset() {
        preferredMode = RuntimeMode.MULTIPLAYER_BOTH;
    }
}
