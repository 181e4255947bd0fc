// Stand-in for Minecraft's Biome (not served by any registry here): a token; the world's biome
// map and registry live in the host's levels.
package net.minecraft.world.level.biome;

public final class Biome {
}
