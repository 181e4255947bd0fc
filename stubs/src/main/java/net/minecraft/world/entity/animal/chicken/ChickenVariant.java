// Stand-in for Minecraft's ChickenVariant (not served by any registry here): a token of the chicken_variant registry.
package net.minecraft.world.entity.animal.chicken;

public final class ChickenVariant {
}
