// Stand-in for Minecraft's LevelData (not served by any registry here): where a player respawns.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos) {
        public static final RespawnData DEFAULT = new RespawnData(Level.OVERWORLD, new BlockPos(0, 0, 0));
    }
}
