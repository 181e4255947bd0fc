package dev.renvalor.locations.utils;

import dev.renvalor.locations.config.ServerConfig;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerUtil {
    private PlayerUtil() {
    }

    /** Returns the {@link MinecraftServer} owning {@code player}. */
    public static MinecraftServer serverOf(ServerPlayer player) {
        return player.level().getServer();
    }

    /** Records {@code player}'s current name into the {@link ServerConfig} player list. */
    public static void trackPlayer(MinecraftServer server, ServerPlayer player) {
        // Keyed by UUID, so a renamed player updates their stored name.
        ServerConfig.upsertPlayer(server, player.getUUID(), player.getName().getString());
    }

    /**
     * Resolves the display name for a player UUID:
     * - online player's name if connected,
     * - else last known name from the {@link ServerConfig} player list,
     * - else "Unknown".
     */
    public static String resolvePlayerName(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getName().getString();
        }
        // Matches on the UUID's string form. If the list holds duplicates, the first entry wins. A
        // player who is offline and never tracked gets "Unknown".
        return ServerConfig.load(server).players.stream()
                .filter(p -> uuid.toString().equals(p.uuid))
                .findFirst()
                .map(p -> p.name)
                .orElse("Unknown");
    }
}
