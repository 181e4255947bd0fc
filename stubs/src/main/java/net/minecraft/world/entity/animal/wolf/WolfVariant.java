// Stand-in for Minecraft's WolfVariant (not served by any registry here): a token of the wolf_variant registry.
package net.minecraft.world.entity.animal.wolf;

public final class WolfVariant {
}
