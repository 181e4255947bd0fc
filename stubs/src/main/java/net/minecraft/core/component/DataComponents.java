// Stand-in for Minecraft's DataComponents (not served by any registry here): the variant keys of
// the mobs whose variants live in data-driven registries.
package net.minecraft.core.component;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.animal.chicken.ChickenVariant;
import net.minecraft.world.entity.animal.cow.CowVariant;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilusVariant;
import net.minecraft.world.entity.animal.pig.PigVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

/**
 * The game's DataComponents declares many more component types than these variant keys, and
 * registers each one in a registry instead of only naming it.
 */
public class DataComponents {
    public static final DataComponentType<Holder<CatVariant>> CAT_VARIANT = new DataComponentType<>("cat/variant");
    public static final DataComponentType<Holder<WolfVariant>> WOLF_VARIANT = new DataComponentType<>("wolf/variant");
    public static final DataComponentType<Holder<FrogVariant>> FROG_VARIANT = new DataComponentType<>("frog/variant");
    public static final DataComponentType<Holder<ChickenVariant>> CHICKEN_VARIANT = new DataComponentType<>("chicken/variant");
    public static final DataComponentType<Holder<CowVariant>> COW_VARIANT = new DataComponentType<>("cow/variant");
    public static final DataComponentType<Holder<PigVariant>> PIG_VARIANT = new DataComponentType<>("pig/variant");
    public static final DataComponentType<Holder<ZombieNautilusVariant>> ZOMBIE_NAUTILUS_VARIANT =
            new DataComponentType<>("zombie_nautilus/variant");
}
