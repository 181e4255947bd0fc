/*
 * Each resolve method answers one permission with a Grant that pairs the decision with its reason,
 * and each can method reduces that to a boolean. Guiding, biomes, sharing and tracking pass when
 * either the world toggle or the player's config entry allows them, with no op check. Admin
 * ignores world toggles, while teleport and public publishing are gated by their world toggle
 * first, then allowed for ops or config entries. Op status comes from the live command source for
 * online players and from the server op list otherwise.
 */
package dev.renvalor.locations.config;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;

/**
 * Resolves effective player grants from the world-wide toggles and the per-player config entries.
 * OPs are always granted admin, and teleport and public-publish when the world allows those features.
 */
public final class PlayerGrantResolver {
    /**
     * DENIED marks a refusal. WORLD, CONFIG and PLAIN tell whether the world toggle, the player
     * entry or both allowed an either-way feature. CONFIG also marks an entry granting admin,
     * teleport or public, and OP means operator status decided it.
     */
    public enum Source {
        DENIED,
        PLAIN,
        WORLD,
        CONFIG,
        OP
    }

    public record Grant(boolean allowed, Source source) {
        public static Grant denied() {
            return new Grant(false, Source.DENIED);
        }
    }

    private PlayerGrantResolver() {}

    /**
     * Counts admin-command permission on the source as op status.
     */
    public static boolean isOp(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
    }

    public static boolean isOp(MinecraftServer server, UUID uuid, String knownName) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return isOp(online.createCommandSourceStack());
        }
        // Offline players are checked against the op list; the name may be empty.
        String name = knownName != null ? knownName : "";
        return server.getPlayerList().isOp(new NameAndId(uuid, name));
    }

    /**
     * Op status is checked before the config entry, so an op who also has an entry is reported
     * with Source.OP.
     */
    public static Grant resolveAdmin(MinecraftServer server, ServerConfig config, UUID uuid, String knownName) {
        if (isOp(server, uuid, knownName)) {
            return new Grant(true, Source.OP);
        }
        if (config.playerCanAdmin(uuid)) {
            return new Grant(true, Source.CONFIG);
        }
        return Grant.denied();
    }

    public static Grant resolveGuide(ServerConfig config, UUID uuid) {
        return resolveOrGate(config.allowGuiding, config.playerCanGuide(uuid));
    }

    public static Grant resolveBiomes(ServerConfig config, UUID uuid) {
        return resolveOrGate(config.allowBiomes, config.playerCanBiomes(uuid));
    }

    public static Grant resolveSharing(ServerConfig config, UUID uuid) {
        return resolveOrGate(config.allowSharing, config.playerCanShare(uuid));
    }

    public static Grant resolveTracking(ServerConfig config, UUID uuid) {
        return resolveOrGate(config.allowTracking, config.playerCanTrack(uuid));
    }

    /**
     * The world toggle is checked before op status, so with allowTeleport false even an op is
     * denied.
     */
    public static Grant resolveTeleport(MinecraftServer server, ServerConfig config, UUID uuid, String knownName) {
        if (!config.allowTeleport) {
            return Grant.denied();
        }
        if (isOp(server, uuid, knownName)) {
            return new Grant(true, Source.OP);
        }
        if (config.playerCanTeleport(uuid)) {
            return new Grant(true, Source.CONFIG);
        }
        return Grant.denied();
    }

    public static Grant resolvePublic(MinecraftServer server, ServerConfig config, UUID uuid, String knownName) {
        if (!config.allowPublic) {
            return Grant.denied();
        }
        if (isOp(server, uuid, knownName)) {
            return new Grant(true, Source.OP);
        }
        if (config.playerCanPublish(uuid)) {
            return new Grant(true, Source.CONFIG);
        }
        return Grant.denied();
    }

    public static boolean canGuide(ServerConfig config, UUID uuid) {
        return resolveGuide(config, uuid).allowed();
    }

    public static boolean canBiomes(ServerConfig config, UUID uuid) {
        return resolveBiomes(config, uuid).allowed();
    }

    public static boolean canShare(ServerConfig config, UUID uuid) {
        return resolveSharing(config, uuid).allowed();
    }

    public static boolean canTrack(ServerConfig config, UUID uuid) {
        return resolveTracking(config, uuid).allowed();
    }

    public static boolean canTeleport(MinecraftServer server, ServerConfig config, UUID uuid, String knownName) {
        return resolveTeleport(server, config, uuid, knownName).allowed();
    }

    /**
     * Op status is taken from the given source instead of being looked up by uuid, while the
     * config entry is still looked up by uuid; knownName takes no part.
     */
    public static boolean canTeleport(CommandSourceStack source, ServerConfig config, UUID uuid, String knownName) {
        if (!config.allowTeleport) {
            return false;
        }
        if (isOp(source)) {
            return true;
        }
        return config.playerCanTeleport(uuid);
    }

    /**
     * Same order as resolvePublic, but op status comes from the source.
     */
    public static boolean canPublishPublic(CommandSourceStack source, ServerConfig config, UUID uuid) {
        if (!config.allowPublic) {
            return false;
        }
        if (isOp(source)) {
            return true;
        }
        return config.playerCanPublish(uuid);
    }

    /**
     * Neither gives DENIED, world only gives WORLD, player only gives CONFIG and both give PLAIN;
     * e.g. allowBiomes true with a granted entry yields (true, PLAIN).
     */
    private static Grant resolveOrGate(boolean worldAllow, boolean playerGrant) {
        if (!worldAllow && !playerGrant) {
            return Grant.denied();
        }
        if (worldAllow && !playerGrant) {
            return new Grant(true, Source.WORLD);
        }
        if (!worldAllow && playerGrant) {
            return new Grant(true, Source.CONFIG);
        }
        return new Grant(true, Source.PLAIN);
    }
}
