// Stand-in for Minecraft's Frog (not served by any registry here): its variant is a
// frog_variant holder.
package net.minecraft.world.entity.animal.frog;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Frog extends DataVariantMob<FrogVariant> {
    public Frog(EntityType<?> type, Level level) {
        super(type, level, DataComponents.FROG_VARIANT, "frog_variant", List.of("temperate", "warm", "cold"));
    }
}
