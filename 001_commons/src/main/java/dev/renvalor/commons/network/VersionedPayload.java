package dev.renvalor.commons.network;

/**
 * Payload contract for handshake payloads that carry mod version strings.
 *
 * <p>{@link HandshakeCoordinator} uses this contract to extract the server version from a pong payload and
 * compare it against the local client version.</p>
 */
public interface VersionedPayload {
    /**
     * Returns the mod version carried by the payload.
     *
     * @return version string from the payload origin
     */
    String modVersion();
}
