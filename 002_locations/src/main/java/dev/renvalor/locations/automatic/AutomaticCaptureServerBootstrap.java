/*
 * Hooks server events for automatic capture. Player deaths are recorded directly from the
 * after-death event. Respawn-point changes are found by polling: every server tick reads each
 * online player's respawn key and compares it with the key remembered from the previous tick. The
 * remembered keys are dropped when the player disconnects.
 */
package dev.renvalor.locations.automatic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers server-side automatic death/respawn capture and respawn polling.
 */
public final class AutomaticCaptureServerBootstrap {
    /**
     * Last respawn key seen per player UUID, shared by the tick handler, which writes it, and the
     * disconnect handler, which removes it.
     */
    private static final Map<UUID, String> LAST_RESPAWN_KEYS = new HashMap<>();

    private AutomaticCaptureServerBootstrap() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                ServerAutomaticCapture.recordDeath(player);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                String currentKey = ServerAutomaticCapture.currentRespawnKey(player);
                String previousKey = LAST_RESPAWN_KEYS.put(player.getUUID(), currentKey);
                // A null previous key means the player is seen for the first time, for example
                // just after joining, so nothing is recorded. Only a later change records a
                // respawn, e.g. a key going from "none" to "minecraft:overworld@10, 64, -3".
                if (previousKey != null && !previousKey.equals(currentKey)) {
                    ServerAutomaticCapture.recordRespawn(server, player, "spawn-point update");
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                LAST_RESPAWN_KEYS.remove(handler.player.getUUID()));
    }
}
