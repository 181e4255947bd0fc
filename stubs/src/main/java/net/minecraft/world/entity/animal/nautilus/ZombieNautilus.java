// Stand-in for Minecraft's ZombieNautilus (not served by any registry here): its variant is a
// zombie_nautilus_variant holder; a summon option names the variant.
package net.minecraft.world.entity.animal.nautilus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AnimalVariants;
import net.minecraft.world.level.Level;

public class ZombieNautilus extends Mob {
    public static final List<String> VARIANTS = List.of("temperate", "warm");

    public ZombieNautilus(EntityType<?> type, Level level) {
        super(type, level);
        setComponent(DataComponents.ZOMBIE_NAUTILUS_VARIANT, AnimalVariants.holder("zombie_nautilus_variant", VARIANTS.get(0)));
    }

    @Override
    public boolean applyOption(String option) {
        if (VARIANTS.contains(option)) {
            setComponent(DataComponents.ZOMBIE_NAUTILUS_VARIANT, AnimalVariants.holder("zombie_nautilus_variant", option));
            return true;
        }
        return super.applyOption(option);
    }
}
