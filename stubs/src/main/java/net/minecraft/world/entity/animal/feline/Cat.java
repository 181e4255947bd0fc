// Stand-in for Minecraft's Cat (not served by any registry here): its variant is a
// cat_variant holder.
package net.minecraft.world.entity.animal.feline;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Cat extends DataVariantMob<CatVariant> {
    public Cat(EntityType<?> type, Level level) {
        super(type, level, DataComponents.CAT_VARIANT, "cat_variant", List.of("tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black"));
    }
}
