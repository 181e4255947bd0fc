package dev.renvalor.commons.network;

/**
 * Client-side handshake result state used by {@link HandshakeCoordinator}.
 *
 * <p>Consumer mods can map these states to unlocking UI, starting session flows, or disabling features when
 * the server does not have the matching mod installed.</p>
 */
public enum ClientHandshakeStatus {
    /**
     * Handshake has not started yet or the client disconnected and reset state.
     */
    IDLE,
    /**
     * A ping was sent and the client is waiting for the server pong response.
     */
    AWAITING_RESPONSE,
    /**
     * Server responded with a compatible handshake payload.
     */
    MODDED_SERVER,
    /**
     * Server responded, but its version was not compatible with the local version.
     */
    VERSION_MISMATCH,
    /**
     * Server did not answer within the configured timeout window.
     */
    UNMODDED_SERVER
}
