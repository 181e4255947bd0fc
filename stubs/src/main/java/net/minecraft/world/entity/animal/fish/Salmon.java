// Stand-in for Minecraft's Salmon (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.fish;

import java.util.Locale;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.level.Level;

public class Salmon extends EnumVariantMob<Salmon.Variant> {
    public Salmon(EntityType<?> type, Level level) {
        super(type, level, Variant.class);
    }

    public Variant getVariant() {
        return variant;
    }

    public float getSalmonScale() {
        return switch (variant) {
            case SMALL -> 0.5F;
            case MEDIUM -> 1.0F;
            case LARGE -> 1.5F;
        };
    }

    public enum Variant {
        SMALL, MEDIUM, LARGE;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
