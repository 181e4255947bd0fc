/*
 * Wraps two SLF4J loggers, one for the server side and one for the client side, into the commons
 * `Logger`, each tagged with a channel string and a debug flag. Server debug is on when the server
 * config sets it, or, on a non-dedicated server, when the player's own saved toggle does. Client
 * debug is on when either client config flag is set, or when a migration hint reports player
 * debug. `writeMirroredClientInfo` bypasses the wrapper and writes straight to the client SLF4J
 * logger, using a bracketed prefix in the same shape as the scoped channels.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.logging.ChatSink;
import dev.renvalor.commons.logging.DebugFlag;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.network.ClientMigrationHints;
import dev.renvalor.locations.network.MigrationHintPayload;
import dev.renvalor.locations.network.ServerHandshakeCompatibility;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Logging {
    /**
     * Distinct SLF4J names keep server output under "locations" and client output under
     * "locations-client".
     */
    private static final Logger SERVER = LoggerFactory.getLogger("locations");
    private static final Logger CLIENT = LoggerFactory.getLogger("locations-client");

    private Logging() {
    }

    public static dev.renvalor.commons.logging.Logger server(MinecraftServer server) {
        return server(server, null, null);
    }

    public static dev.renvalor.commons.logging.Logger server(MinecraftServer server, @Nullable String playerName) {
        return server(server, playerName, null);
    }

    public static dev.renvalor.commons.logging.Logger server(
            MinecraftServer server,
            @Nullable String playerName,
            @Nullable UUID playerUuid
    ) {
        // A null server gets a fixed-off flag, which also keeps `isServerPathDebugEnabled` from
        // dereferencing null. Otherwise the lambda re-reads both configs each time the flag is
        // consulted, so a config change applies to loggers that already exist.
        DebugFlag debugFlag = server == null
                ? DebugFlag.DISABLED
                : () -> isServerPathDebugEnabled(server, playerUuid);
        return dev.renvalor.commons.logging.Logger.create(
                SERVER,
                scopedChannel(playerName),
                debugFlag,
                ChatSink.NONE
        );
    }

    /**
     * Uses the plain "locations" channel with debug off, because it takes no server to check.
     */
    public static dev.renvalor.commons.logging.Logger bootstrap() {
        return dev.renvalor.commons.logging.Logger.create(SERVER, "locations", DebugFlag.DISABLED, ChatSink.NONE);
    }

    public static dev.renvalor.commons.logging.Logger client() {
        return client(null);
    }

    public static dev.renvalor.commons.logging.Logger client(@Nullable String playerName) {
        return dev.renvalor.commons.logging.Logger.create(
                CLIENT,
                scopedChannel(playerName),
                Logging::isClientPathDebugEnabled,
                ChatSink.NONE
        );
    }

    public static dev.renvalor.commons.logging.Logger clientBootstrap() {
        return dev.renvalor.commons.logging.Logger.create(CLIENT, "locations", DebugFlag.DISABLED, ChatSink.NONE);
    }

    /**
     * Server-wide debug wins. The player's toggle is read only with a uuid and only on a
     * non-dedicated server. For example, on a dedicated server with config debug off and player
     * debug on, this returns false; that case belongs to `isPlayerDebugMirrorEnabled`.
     */
    public static boolean isServerPathDebugEnabled(MinecraftServer server, @Nullable UUID playerUuid) {
        if (ServerConfig.load(server).debug) {
            return true;
        }
        if (playerUuid != null && !server.isDedicatedServer()) {
            return Player.load(server, playerUuid).debug;
        }
        return false;
    }

    /**
     * Whether the player's own debug toggle is on, ignoring server-wide debug. Only applies on
     * dedicated servers and to players whose handshake allows mod features.
     */
    public static boolean isPlayerDebugMirrorEnabled(MinecraftServer server, UUID playerUuid) {
        // This is the dedicated-server counterpart of `isServerPathDebugEnabled`. A null uuid
        // returns false before the handshake lookup is reached.
        if (playerUuid == null || !server.isDedicatedServer()) {
            return false;
        }
        if (!ServerHandshakeCompatibility.allowsModFeatures(playerUuid)) {
            return false;
        }
        return Player.load(server, playerUuid).debug;
    }

    /**
     * Passed as a method reference in `client`, so `ClientConfig` is reloaded on every check. The
     * migration hint is consulted only when both local flags are off, and a null hint means off.
     */
    static boolean isClientPathDebugEnabled() {
        ClientConfig.Data config = ClientConfig.load();
        if (config.debug || config.playerDebug) {
            return true;
        }
        MigrationHintPayload hint = ClientMigrationHints.get();
        return hint != null && hint.playerDebug();
    }

    /**
     * Writes a message to the client log at info level, prefixed with `[ locations ]` and, when given,
     * `[ player ]`. Null or blank messages are skipped.
     */
    public static void writeMirroredClientInfo(@Nullable String playerName, String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        // A player named p1 gives the line "[ locations ] [ p1 ] message", and a null or blank
        // name drops the player part.
        String prefix = playerName == null || playerName.isBlank()
                ? "[ locations ] "
                : "[ locations ] [ " + playerName + " ] ";
        CLIENT.info(prefix + message);
    }

    /**
     * For p1 this returns "locations ] [ p1", which reads "[ locations ] [ p1 ]" once it is
     * wrapped in a single pair of brackets.
     */
    private static String scopedChannel(@Nullable String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return "locations";
        }
        return "locations ] [ " + playerName;
    }
}
