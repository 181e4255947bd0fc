// Stand-in for Minecraft's ServerLevel (not served by any registry here): a dimension of a
// server, with a biome search over the biome map.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /**
     * Samples the biome map on square rings of growing size, horizontalStep apart, and returns
     * the nearest match of the first ring that has one; null when none lies within radius.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos origin, int radius,
                                                            int horizontalStep, int verticalStep) {
        int step = Math.max(1, horizontalStep);
        for (int ring = 0; ring <= radius; ring += step) {
            Pair<BlockPos, Holder<Biome>> best = null;
            for (int dx = -ring; dx <= ring; dx += step) {
                for (int dz = -ring; dz <= ring; dz += step) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY(), origin.getZ() + dz);
                    Holder<Biome> biome = getBiome(pos);
                    if (filter.test(biome) && (best == null || pos.distSqr(origin) < best.getFirst().distSqr(origin))) {
                        best = Pair.of(pos, biome);
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }
}
