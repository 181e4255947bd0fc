// Stand-in for Minecraft's ZombieNautilus (not served by any registry here): its variant is a
// zombie_nautilus_variant holder.
package net.minecraft.world.entity.animal.nautilus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.DataVariantMob;
import net.minecraft.world.level.Level;

public class ZombieNautilus extends DataVariantMob<ZombieNautilusVariant> {
    public ZombieNautilus(EntityType<?> type, Level level) {
        super(type, level, DataComponents.ZOMBIE_NAUTILUS_VARIANT, "zombie_nautilus_variant", List.of("temperate", "warm"));
    }
}
