// Stand-in for Minecraft's Horse (not served by any registry here): a colour and a marking, each
// set by a summon option naming it (e.g. "chestnut whitedots").
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Horse extends Mob {
    private Variant variant = Variant.WHITE;
    private Markings markings = Markings.NONE;

    public Horse(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Variant getVariant() {
        return variant;
    }

    public Markings getMarkings() {
        return markings;
    }

    @Override
    public boolean applyOption(String option) {
        Variant colour = enumOption(Variant.class, option);
        if (colour != null) {
            variant = colour;
            return true;
        }
        Markings marking = enumOption(Markings.class, option);
        if (marking != null) {
            markings = marking;
            return true;
        }
        return super.applyOption(option);
    }
}
