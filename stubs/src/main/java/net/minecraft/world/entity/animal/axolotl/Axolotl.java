// Stand-in for Minecraft's Axolotl (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.level.Level;

public class Axolotl extends EnumVariantMob<Axolotl.Variant> {
    public Axolotl(EntityType<?> type, Level level) {
        super(type, level, Variant.class);
    }

    public Variant getVariant() {
        return variant;
    }

    public enum Variant {
        LUCY, WILD, GOLD, CYAN, BLUE
    }
}
