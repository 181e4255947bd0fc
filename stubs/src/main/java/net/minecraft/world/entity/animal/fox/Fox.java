// Stand-in for Minecraft's Fox (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.fox;

import java.util.Locale;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.level.Level;

public class Fox extends EnumVariantMob<Fox.Variant> {
    public Fox(EntityType<?> type, Level level) {
        super(type, level, Variant.class);
    }

    public Variant getVariant() {
        return variant;
    }

    public enum Variant {
        RED, SNOW;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
