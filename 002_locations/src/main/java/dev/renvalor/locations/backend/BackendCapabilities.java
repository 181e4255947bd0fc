/*
 * Immutable flags that tell callers which location features a backend supports.
 */
package dev.renvalor.locations.backend;

public record BackendCapabilities(boolean supportsSharing, boolean supportsTeleport, boolean supportsGuiding,
        boolean supportsTracking) {
}
