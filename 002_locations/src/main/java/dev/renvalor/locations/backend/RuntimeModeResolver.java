/*
 * Works out the runtime mode from whether the server is dedicated and records it per server in
 * LocationRuntimeContexts.
 */
package dev.renvalor.locations.backend;

import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.commons.runtime.RuntimeModes;

import net.minecraft.server.MinecraftServer;

public final class RuntimeModeResolver {
    private RuntimeModeResolver() {
    }

    public static RuntimeMode applyAuto(MinecraftServer server) {
        RuntimeMode mode = resolveAuto(server);
        // The mode is stored for the server and also returned, so the caller can use it without
        // another lookup.
        LocationRuntimeContexts.setMode(server, mode);
        return mode;
    }

    private static RuntimeMode resolveAuto(MinecraftServer server) {
        return RuntimeModes.resolveServerMode(server.isDedicatedServer(), RuntimeMode.SINGLE_PLAYER);
    }
}
