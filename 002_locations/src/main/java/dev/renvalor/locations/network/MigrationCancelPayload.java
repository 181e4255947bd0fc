/*
 * Names the profile whose migration is being cancelled, sent on the locations:migration_cancel
 * channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MigrationCancelPayload(String profileName) implements CustomPacketPayload {
    public static final Type<MigrationCancelPayload> TYPE = new Type<>(
            LocationsChannels.id("migration_cancel"));
    /**
     * Encoded as a single UTF string. readUtf applies its default maximum length, so a profile
     * name longer than that fails to decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MigrationCancelPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.profileName()),
            (buf) -> new MigrationCancelPayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
