// Stand-in for Minecraft's Llama (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Llama extends Mob {
    private Variant variant = Variant.CREAMY;

    public Llama(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() {
        return variant;
    }

    @Override
    public boolean applyOption(String option) {
        Variant chosen = enumOption(Variant.class, option);
        if (chosen != null) {
            variant = chosen;
            return true;
        }
        return super.applyOption(option);
    }

    public enum Variant {
        CREAMY, WHITE, BROWN, GRAY
    }
}
