// Stand-in for Minecraft's horse Markings (not served by any registry here).
package net.minecraft.world.entity.animal.equine;

public enum Markings {
    NONE, WHITE, WHITE_FIELD, WHITE_DOTS, BLACK_DOTS
}
