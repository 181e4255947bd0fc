// Stand-in for Minecraft's Wolf (not served by any registry here): its variant is a
// wolf_variant holder; a summon option names the variant.
package net.minecraft.world.entity.animal.wolf;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AnimalVariants;
import net.minecraft.world.level.Level;

public class Wolf extends Mob {
    public static final List<String> VARIANTS = List.of("pale", "spotted", "snowy", "black", "ashen", "rusty", "woods", "chestnut", "striped");

    public Wolf(EntityType<?> type, Level level) {
        super(type, level);
        setComponent(DataComponents.WOLF_VARIANT, AnimalVariants.holder("wolf_variant", VARIANTS.get(0)));
    }

    @Override
    public boolean applyOption(String option) {
        if (VARIANTS.contains(option)) {
            setComponent(DataComponents.WOLF_VARIANT, AnimalVariants.holder("wolf_variant", option));
            return true;
        }
        return super.applyOption(option);
    }
}
