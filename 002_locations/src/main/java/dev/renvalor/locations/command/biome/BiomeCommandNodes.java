/*
 * Builds a Brigadier chain of biome argument nodes, one per name in BiomeVariants.BIOME_ARG_NAMES.
 * Each slot is a child of the previous one, so a later biome can only follow the earlier ones in
 * order.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class BiomeCommandNodes {

    private BiomeCommandNodes() {}

    /** @param factory builds the argument node for one slot; each slot is nested under the previous one */
    public static <S> RequiredArgumentBuilder<S, String> nestedBiomeArgs(BiomeArgFactory<S> factory) {
        RequiredArgumentBuilder<S, String> chain = null;
        // Walks backward so each new node can adopt the chain built so far. With three names, slot
        // 2 nests under 1, 1 nests under 0, and slot 0 is returned; an empty array returns null.
        for (int index = BiomeVariants.BIOME_ARG_NAMES.length - 1; index >= 0; index--) {
            RequiredArgumentBuilder<S, String> node = factory.create(BiomeVariants.BIOME_ARG_NAMES[index], index);
            if (chain != null) {
                node.then(chain);
            }
            chain = node;
        }
        return chain;
    }

    @FunctionalInterface
    public interface BiomeArgFactory<S> {
        RequiredArgumentBuilder<S, String> create(String name, int argIndex);
    }
}
