// Stand-in for Minecraft's ZombieNautilusVariant (not served by any registry here): a token of the zombie_nautilus_variant registry.
package net.minecraft.world.entity.animal.nautilus;

public final class ZombieNautilusVariant {
}
