// Stand-in for Minecraft's biomes (not served by any registry here): the biome registry and a
// small deterministic biome map, the same for every world; each dimension tiles its biomes in
// square cells, and the overworld origin lies in plains.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public final class Biomes {
    public static final MappedRegistry<Biome> REGISTRY = new MappedRegistry<>(Registries.BIOME);
    private static final List<Holder<Biome>> OVERWORLD = register(BiomeTags.IS_OVERWORLD, "plains", "forest", "desert",
            "taiga", "swamp", "jungle", "savanna", "snowy_plains", "birch_forest", "dark_forest", "badlands", "ocean",
            "mushroom_fields", "cherry_grove", "meadow");
    private static final List<Holder<Biome>> NETHER = register(BiomeTags.IS_NETHER, "nether_wastes", "crimson_forest",
            "warped_forest", "soul_sand_valley", "basalt_deltas");
    private static final List<Holder<Biome>> END = register(BiomeTags.IS_END, "the_end", "end_highlands",
            "end_midlands", "small_end_islands", "end_barrens");
    private static final int CELL = 256;

    private Biomes() {
    }

    private static List<Holder<Biome>> register(TagKey<Biome> tag, String... paths) {
        return java.util.Arrays.stream(paths)
                .<Holder<Biome>>map(path -> REGISTRY.register(Identifier.withDefaultNamespace(path), new Biome(), Set.of(tag)))
                .toList();
    }

    /**
     * Minecraft's Biomes only holds biome keys and places nothing, so this lookup exists only in
     * the stub; for example, overworld block x 300, z -10 gives cell (1, -1), 7 - 11 = -4, and
     * floorMod 15 gives index 11, ocean.
     */
    public static Holder<Biome> at(ResourceKey<Level> dimension, BlockPos pos) {
        int cellX = Math.floorDiv(pos.getX(), CELL);
        int cellZ = Math.floorDiv(pos.getZ(), CELL);
        if (dimension == Level.END) {
            return cellX == 0 && cellZ == 0 ? END.get(0) : END.get(1 + Math.floorMod(cellX * 3 + cellZ * 7, END.size() - 1));
        }
        List<Holder<Biome>> biomes = dimension == Level.NETHER ? NETHER : OVERWORLD;
        return biomes.get(Math.floorMod(cellX * 7 + cellZ * 11, biomes.size()));
    }
}
