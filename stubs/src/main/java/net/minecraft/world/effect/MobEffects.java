// Stand-in for Minecraft's MobEffects (not served by any registry here): the one effect the mod gives.
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MobEffects {
    private static final ResourceKey<Registry<MobEffect>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("mob_effect"));
    public static final Holder<MobEffect> GLOWING =
            Holder.reference(ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("glowing")), new MobEffect(), Set.of());
}
