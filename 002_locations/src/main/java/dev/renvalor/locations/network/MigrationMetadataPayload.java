/*
 * Describes a pending migration by profile name, location count and estimated size in bytes, on
 * the locations:migration_metadata channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MigrationMetadataPayload(String profileName, int locationCount, int estimatedBytes)
        implements CustomPacketPayload {
    public static final Type<MigrationMetadataPayload> TYPE = new Type<>(
            LocationsChannels.id("migration_metadata"));
    /**
     * The layout is a UTF string followed by two ints. Java evaluates constructor arguments left
     * to right, so the first int read becomes the count and the second becomes the size.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MigrationMetadataPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.profileName());
                buf.writeInt(payload.locationCount());
                buf.writeInt(payload.estimatedBytes());
            },
            (buf) -> new MigrationMetadataPayload(buf.readUtf(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
