// Stand-in helper for the Minecraft mobs (not served by any registry here): holders of the
// data-driven variants (cat_variant, wolf_variant...), keyed minecraft:<slug>.
package net.minecraft.world.entity.animal;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class AnimalVariants {
    private AnimalVariants() {
    }

    public static <V> Holder<V> holder(String registry, String slug) {
        ResourceKey<Registry<V>> registryKey = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(registry));
        return Holder.reference(ResourceKey.create(registryKey, Identifier.withDefaultNamespace(slug)), null, Set.of());
    }
}
