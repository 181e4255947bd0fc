// Stand-in for Minecraft's Llama (not served by any registry here): its variant is set by a
// summon option naming it.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.EnumVariantMob;
import net.minecraft.world.level.Level;

public class Llama extends EnumVariantMob<Llama.Variant> {
    public Llama(EntityType<?> type, Level level) {
        super(type, level, Variant.class);
    }

    public Variant getVariant() {
        return variant;
    }

    public enum Variant {
        CREAMY, WHITE, BROWN, GRAY
    }
}
