// Stand-in for Minecraft's ClientLevel (not served by any registry here): the client's copy of the
// dimension its player is in; the host keeps its entities and time in step with the server.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final int serverSimulationDistance;

    public ClientLevel(ResourceKey<Level> dimension, int serverSimulationDistance) {
        super(dimension);
        this.serverSimulationDistance = serverSimulationDistance;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public int getServerSimulationDistance() {
        return serverSimulationDistance;
    }
}
