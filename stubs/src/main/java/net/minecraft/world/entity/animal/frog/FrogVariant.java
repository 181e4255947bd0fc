// Stand-in for Minecraft's FrogVariant (not served by any registry here): a token of the frog_variant registry.
package net.minecraft.world.entity.animal.frog;

public final class FrogVariant {
}
