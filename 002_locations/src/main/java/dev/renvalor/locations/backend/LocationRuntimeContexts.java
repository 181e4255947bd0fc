package dev.renvalor.locations.backend;

import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.commons.runtime.RuntimeModes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps one runtime context per running server. A server-backed mode turns on every feature of
 * the server backend; a mode that is not server-backed turns them all off.
 */
public final class LocationRuntimeContexts {
    private static final Map<MinecraftServer, LocationRuntimeContext> CONTEXTS = new ConcurrentHashMap<>();

    private LocationRuntimeContexts() {
    }

    /**
     * Never null. A server whose mode was not set yet gets the mode the start would resolve for it.
     */
    public static LocationRuntimeContext forServer(MinecraftServer server) {
        return CONTEXTS.computeIfAbsent(server, s -> contextFor(
                RuntimeModes.resolveServerMode(s.isDedicatedServer(), RuntimeMode.SINGLE_PLAYER)));
    }

    public static void setMode(MinecraftServer server, RuntimeMode mode) {
        CONTEXTS.put(server, contextFor(mode));
    }

    /**
     * Drops the stopping server's context, so the next world starts fresh.
     */
    public static void clear(MinecraftServer server) {
        CONTEXTS.remove(server);
    }

    private static LocationRuntimeContext contextFor(RuntimeMode mode) {
        boolean serverBacked = mode.isServerBacked();
        return new LocationRuntimeContext(mode, new BackendCapabilities(serverBacked, serverBacked, serverBacked, serverBacked));
    }
}
