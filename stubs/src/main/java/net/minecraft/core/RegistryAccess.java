// Stand-in for Minecraft's RegistryAccess (not served by any registry here): the registries of a world.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biomes;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The registries every world of the stand-in game shares: biomes and entity kinds. */
    Frozen BUILTIN = new Frozen() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            if ((Object) key == Registries.BIOME) {
                return (Registry<E>) (Object) Biomes.REGISTRY;
            }
            if ((Object) key == Registries.ENTITY_TYPE) {
                return (Registry<E>) (Object) BuiltInRegistries.ENTITY_TYPE;
            }
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {
    }
}
