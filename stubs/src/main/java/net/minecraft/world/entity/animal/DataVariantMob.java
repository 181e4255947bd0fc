// Stand-in helper for the Minecraft mobs (not served by any registry here): a mob whose variant
// is a holder of a data-driven registry (cat_variant, wolf_variant...) keyed minecraft:<slug>, the
// first slug unless a summon option names another.
package net.minecraft.world.entity.animal;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class DataVariantMob<V> extends Mob {
    private final transient DataComponentType<Holder<V>> component;
    private final transient ResourceKey<Registry<V>> registry;
    private final transient List<String> variants;

    protected DataVariantMob(EntityType<?> type, Level level, DataComponentType<Holder<V>> component, String registry, List<String> variants) {
        super(type, level);
        this.component = component;
        this.registry = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(registry));
        this.variants = variants;
        applyOption(variants.get(0));
    }

    @Override
    public boolean applyOption(String option) {
        if (variants.contains(option)) {
            setComponent(component, Holder.reference(ResourceKey.create(registry, Identifier.withDefaultNamespace(option)), null, Set.of()));
            return true;
        }
        return super.applyOption(option);
    }
}
