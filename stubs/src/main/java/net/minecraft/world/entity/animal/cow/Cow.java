// Stand-in for Minecraft's Cow (not served by any registry here): its variant is a
// cow_variant holder.
package net.minecraft.world.entity.animal.cow;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Cow extends DataVariantMob<CowVariant> {
    public Cow(EntityType<?> type, Level level) {
        super(type, level, DataComponents.COW_VARIANT, "cow_variant", List.of("temperate", "warm", "cold"));
    }
}
