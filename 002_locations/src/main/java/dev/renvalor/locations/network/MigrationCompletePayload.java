/*
 * Names the profile whose migration has finished, sent on the locations:migration_complete
 * channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MigrationCompletePayload(String profileName) implements CustomPacketPayload {
    public static final Type<MigrationCompletePayload> TYPE = new Type<>(
            LocationsChannels.id("migration_complete"));
    /**
     * Uses the composite STRING_UTF8 codec, which puts a single length-prefixed UTF-8 string on
     * the wire and maps it straight to profileName.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MigrationCompletePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MigrationCompletePayload::profileName,
            MigrationCompletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
