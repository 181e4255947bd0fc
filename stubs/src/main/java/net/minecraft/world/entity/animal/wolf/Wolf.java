// Stand-in for Minecraft's Wolf (not served by any registry here): its variant is a
// wolf_variant holder.
package net.minecraft.world.entity.animal.wolf;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class Wolf extends DataVariantMob<WolfVariant> {
    public Wolf(EntityType<?> type, Level level) {
        super(type, level, DataComponents.WOLF_VARIANT, "wolf_variant", List.of("pale", "spotted", "snowy", "black", "ashen", "rusty", "woods", "chestnut", "striped"));
    }
}
