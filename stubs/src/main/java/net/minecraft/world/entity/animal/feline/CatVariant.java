// Stand-in for Minecraft's CatVariant (not served by any registry here): a token of the cat_variant registry.
package net.minecraft.world.entity.animal.feline;

public final class CatVariant {
}
