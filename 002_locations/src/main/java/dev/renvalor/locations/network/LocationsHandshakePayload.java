/*
 * Carries the mod version for the handshake ping and pong, with one record type serving both
 * channels. The pong flag chooses the channel in type(). Each codec writes only the version string
 * and restores the flag according to which codec decoded it.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.network.VersionedPayload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LocationsHandshakePayload(String modVersion, boolean pong) implements CustomPacketPayload, VersionedPayload {
    public static final Type<LocationsHandshakePayload> PING = new Type<>(
            LocationsChannels.id("handshake_ping"));
    public static final Type<LocationsHandshakePayload> PONG = new Type<>(
            LocationsChannels.id("handshake_pong"));

    /**
     * Both codecs use the same wire layout, a single UTF string. Because the flag is never sent,
     * the decoding codec alone decides whether the result reads as a ping or a pong.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LocationsHandshakePayload> PING_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.modVersion()),
            (buf) -> new LocationsHandshakePayload(buf.readUtf(), false));
    public static final StreamCodec<RegistryFriendlyByteBuf, LocationsHandshakePayload> PONG_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.modVersion()),
            (buf) -> new LocationsHandshakePayload(buf.readUtf(), true));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returning PONG for pong payloads sends them through the pong channel and its codec.
        return pong ? PONG : PING;
    }
}
