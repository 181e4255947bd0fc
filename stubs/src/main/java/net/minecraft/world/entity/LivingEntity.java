// Stand-in for Minecraft's LivingEntity (not served by any registry here): age, death and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected boolean baby;
    protected boolean dead;
    private final transient List<MobEffectInstance> effects = new ArrayList<>();
    private transient int glowingTicks;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isBaby() {
        return baby;
    }

    public boolean isDeadOrDying() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.add(effect);
        if (effect.getEffect() == MobEffects.GLOWING) {
            glowingTicks = Math.max(glowingTicks, effect.getDuration());
            setSharedFlag(6, true);
        }
        return true;
    }

    /** One tick of the entity's effects: a glowing effect wears off when its time is up. */
    public void tickEffects() {
        if (glowingTicks > 0 && --glowingTicks == 0) {
            effects.removeIf(effect -> effect.getEffect() == MobEffects.GLOWING);
            setSharedFlag(6, false);
        }
    }

    @Override
    public boolean applyOption(String option) {
        if (option.equalsIgnoreCase("baby")) {
            baby = true;
            return true;
        }
        return false;
    }
}
