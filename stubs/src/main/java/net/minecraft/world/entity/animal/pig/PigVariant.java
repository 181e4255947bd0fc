// Stand-in for Minecraft's PigVariant (not served by any registry here): a token of the pig_variant registry.
package net.minecraft.world.entity.animal.pig;

public final class PigVariant {
}
