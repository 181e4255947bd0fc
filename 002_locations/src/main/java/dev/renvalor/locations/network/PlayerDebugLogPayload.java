/*
 * Carries a debug log line tagged with a player name, on the locations:player_debug_log channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PlayerDebugLogPayload(String playerName, String message) implements CustomPacketPayload {
    public static final Type<PlayerDebugLogPayload> TYPE = new Type<>(
            LocationsChannels.id("player_debug_log"));
    /**
     * Encodes playerName and then message as UTF-8 strings, and decodes them in the same order
     * into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerDebugLogPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PlayerDebugLogPayload::playerName,
            ByteBufCodecs.STRING_UTF8, PlayerDebugLogPayload::message,
            PlayerDebugLogPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
