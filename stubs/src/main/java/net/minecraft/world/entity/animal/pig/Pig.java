// Stand-in for Minecraft's Pig (not served by any registry here): its variant is a
// pig_variant holder; a summon option names the variant.
package net.minecraft.world.entity.animal.pig;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AnimalVariants;
import net.minecraft.world.level.Level;

public class Pig extends Mob {
    public static final List<String> VARIANTS = List.of("temperate", "warm", "cold");

    public Pig(EntityType<?> type, Level level) {
        super(type, level);
        setComponent(DataComponents.PIG_VARIANT, AnimalVariants.holder("pig_variant", VARIANTS.get(0)));
    }

    @Override
    public boolean applyOption(String option) {
        if (VARIANTS.contains(option)) {
            setComponent(DataComponents.PIG_VARIANT, AnimalVariants.holder("pig_variant", option));
            return true;
        }
        return super.applyOption(option);
    }
}
