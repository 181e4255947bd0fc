// Stand-in for Minecraft's Panda (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.panda;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.level.Level;

public class Panda extends EnumVariantMob<Panda.Gene> {
    public Panda(EntityType<?> type, Level level) {
        super(type, level, Gene.class);
    }

    public Gene getVariant() {
        return variant;
    }

    public enum Gene {
        NORMAL, LAZY, WORRIED, PLAYFUL, BROWN, WEAK, AGGRESSIVE
    }
}
