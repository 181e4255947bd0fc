// Stand-in for Minecraft's Sheep (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Sheep extends EnumVariantMob<DyeColor> {
    public Sheep(EntityType<?> type, Level level) {
        super(type, level, DyeColor.class);
    }

    public DyeColor getColor() {
        return variant;
    }
}
