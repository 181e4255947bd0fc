// Stand-in for Minecraft's CowVariant (not served by any registry here): a token of the cow_variant registry.
package net.minecraft.world.entity.animal.cow;

public final class CowVariant {
}
