// Stand-in for Minecraft's Panda (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.panda;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Panda extends Mob {
    private Gene variant = Gene.NORMAL;

    public Panda(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Gene getVariant() {
        return variant;
    }

    @Override
    public boolean applyOption(String option) {
        Gene chosen = enumOption(Gene.class, option);
        if (chosen != null) {
            variant = chosen;
            return true;
        }
        return super.applyOption(option);
    }

    public enum Gene {
        NORMAL, LAZY, WORRIED, PLAYFUL, BROWN, WEAK, AGGRESSIVE
    }
}
