// Stand-in helper for the Minecraft mobs (not served by any registry here): a mob whose variant
// is an enum constant, the first one unless a summon option names another.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class EnumVariantMob<V extends Enum<V>> extends Mob {
    private final transient Class<V> variantType;
    protected V variant;

    protected EnumVariantMob(EntityType<?> type, Level level, Class<V> variantType) {
        super(type, level);
        this.variantType = variantType;
        this.variant = variantType.getEnumConstants()[0];
    }

    @Override
    public boolean applyOption(String option) {
        V chosen = enumOption(variantType, option);
        if (chosen != null) {
            variant = chosen;
            return true;
        }
        return super.applyOption(option);
    }
}
