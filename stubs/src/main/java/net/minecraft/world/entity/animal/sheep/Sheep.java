// Stand-in for Minecraft's Sheep (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Sheep extends Mob {
    private DyeColor variant = DyeColor.WHITE;

    public Sheep(EntityType<?> type, Level level) {
        super(type, level);
    }

    public DyeColor getColor() {
        return variant;
    }

    @Override
    public boolean applyOption(String option) {
        DyeColor chosen = enumOption(DyeColor.class, option);
        if (chosen != null) {
            variant = chosen;
            return true;
        }
        return super.applyOption(option);
    }
}
