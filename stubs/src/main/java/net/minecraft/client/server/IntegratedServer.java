// Stand-in for Minecraft's IntegratedServer (not served by any registry here): the server of a
// singleplayer world, in the client's process.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldPath) {
        super(worldPath);
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
