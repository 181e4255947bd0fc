// Stand-in for Minecraft's Chicken (not served by any registry here): its variant is a
// chicken_variant holder.
package net.minecraft.world.entity.animal.chicken;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Chicken extends DataVariantMob<ChickenVariant> {
    public Chicken(EntityType<?> type, Level level) {
        super(type, level, DataComponents.CHICKEN_VARIANT, "chicken_variant", List.of("temperate", "warm", "cold"));
    }
}
