// Stand-in for Minecraft's MinecraftServer (not served by any registry here): the three
// dimensions, the player list and the command dispatcher; the host runs its ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public abstract class MinecraftServer extends BlockableEventLoop {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    protected MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        // Always the three vanilla dimensions here; Minecraft also creates levels for custom
        // dimensions that data packs define.
        for (ResourceKey<Level> dimension : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public abstract boolean isDedicatedServer();

    public void tickCount() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.setGameTime(level.getGameTime() + 1);
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ResourceManager getResourceManager() {
        // A fixed class-path manager in this stub, where Minecraft's reflects the loaded data
        // packs and changes on reload.
        return ResourceManager.CLASS_PATH;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public int getAbsoluteMaxWorldSize() {
        return 29_999_984;
    }

    /** The entity broadcast range is 100%. */
    public int getScaledTrackingDistance(int distance) {
        return distance;
    }
}
