/*
 * Carries five server-side flags. They tell the client whether migration is allowed, whether it is
 * already done, whether server locations exist, whether to show the join prompt, and the player's
 * debug setting. ServerMigrationHints builds and sends it, and ClientMigrationHints stores it and
 * answers from it.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MigrationHintPayload(
        boolean allowMigration,
        boolean hasMigrated,
        boolean hasServerLocations,
        boolean migrationPrompt,
        boolean playerDebug) implements CustomPacketPayload {
    public static final Type<MigrationHintPayload> TYPE = new Type<>(
            LocationsChannels.id("migration_hint"));
    /**
     * Five booleans are written and read in the same fixed order. Adding or reordering a field
     * means changing both lambdas together, or the reader assigns values to the wrong components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MigrationHintPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.allowMigration());
                buf.writeBoolean(payload.hasMigrated());
                buf.writeBoolean(payload.hasServerLocations());
                buf.writeBoolean(payload.migrationPrompt());
                buf.writeBoolean(payload.playerDebug());
            },
            buf -> new MigrationHintPayload(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
