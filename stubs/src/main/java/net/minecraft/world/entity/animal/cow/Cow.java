// Stand-in for Minecraft's Cow (not served by any registry here): its variant is a
// cow_variant holder; a summon option names the variant.
package net.minecraft.world.entity.animal.cow;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AnimalVariants;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public static final List<String> VARIANTS = List.of("temperate", "warm", "cold");

    public Cow(EntityType<?> type, Level level) {
        super(type, level);
        setComponent(DataComponents.COW_VARIANT, AnimalVariants.holder("cow_variant", VARIANTS.get(0)));
    }

    @Override
    public boolean applyOption(String option) {
        if (VARIANTS.contains(option)) {
            setComponent(DataComponents.COW_VARIANT, AnimalVariants.holder("cow_variant", option));
            return true;
        }
        return super.applyOption(option);
    }
}
