// Stand-in for Minecraft's Cat (not served by any registry here): its variant is a
// cat_variant holder; a summon option names the variant.
package net.minecraft.world.entity.animal.feline;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AnimalVariants;
import net.minecraft.world.level.Level;

public class Cat extends Mob {
    public static final List<String> VARIANTS = List.of("tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black");

    public Cat(EntityType<?> type, Level level) {
        super(type, level);
        setComponent(DataComponents.CAT_VARIANT, AnimalVariants.holder("cat_variant", VARIANTS.get(0)));
    }

    @Override
    public boolean applyOption(String option) {
        if (VARIANTS.contains(option)) {
            setComponent(DataComponents.CAT_VARIANT, AnimalVariants.holder("cat_variant", option));
            return true;
        }
        return super.applyOption(option);
    }
}
