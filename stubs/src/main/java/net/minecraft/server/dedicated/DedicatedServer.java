// Stand-in for Minecraft's DedicatedServer (not served by any registry here).
package net.minecraft.server.dedicated;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path worldPath) {
        super(worldPath);
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }

    public int entityBroadcastRangePercentage() {
        return 100;
    }
}
