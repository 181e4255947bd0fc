// Stand-in for Minecraft's Pig (not served by any registry here): its variant is a
// pig_variant holder.
package net.minecraft.world.entity.animal.pig;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Pig extends DataVariantMob<PigVariant> {
    public Pig(EntityType<?> type, Level level) {
        super(type, level, DataComponents.PIG_VARIANT, "pig_variant", List.of("temperate", "warm", "cold"));
    }
}
