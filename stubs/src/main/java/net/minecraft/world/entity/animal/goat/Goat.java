// Stand-in for Minecraft's Goat (not served by any registry here): the option "screaming" makes
// a screaming goat.
package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Goat extends Mob {
    private boolean screaming;

    public Goat(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isScreamingGoat() {
        return screaming;
    }

    @Override
    public boolean applyOption(String option) {
        if (option.equalsIgnoreCase("screaming")) {
            screaming = true;
            return true;
        }
        return super.applyOption(option);
    }
}
