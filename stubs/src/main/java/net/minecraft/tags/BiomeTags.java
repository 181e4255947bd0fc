// Stand-in for Minecraft's BiomeTags (not served by any registry here): the dimension tags of biomes.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    public static final TagKey<Biome> IS_OVERWORLD = new TagKey<>(Identifier.withDefaultNamespace("is_overworld"));
    public static final TagKey<Biome> IS_NETHER = new TagKey<>(Identifier.withDefaultNamespace("is_nether"));
    public static final TagKey<Biome> IS_END = new TagKey<>(Identifier.withDefaultNamespace("is_end"));
}
