/*
 * Holds the mod's single handshake coordinator, which initialize builds from the ping and pong
 * payload types, their codecs and the mod version. get returns null until initialize has run, and
 * ClientHandshakeGates checks for that null.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.network.HandshakeCoordinator;

public final class LocationsHandshakeCoordinator {
    private static HandshakeCoordinator<LocationsHandshakePayload> instance;

    private LocationsHandshakeCoordinator() {}

    /**
     * Pings are built with pong set to false and pongs with pong set to true, so each payload's
     * type() picks the matching channel. Calling this again replaces the existing instance.
     */
    public static void initialize(String modVersion) {
        instance = HandshakeCoordinator.<LocationsHandshakePayload>builder()
                .pingType(
                        LocationsHandshakePayload.PING,
                        LocationsHandshakePayload.PING_CODEC,
                        () -> new LocationsHandshakePayload(modVersion, false))
                .pongType(
                        LocationsHandshakePayload.PONG,
                        LocationsHandshakePayload.PONG_CODEC,
                        () -> new LocationsHandshakePayload(modVersion, true))
                .modVersion(modVersion)
                .build();
    }

    public static HandshakeCoordinator<LocationsHandshakePayload> get() {
        return instance;
    }
}
