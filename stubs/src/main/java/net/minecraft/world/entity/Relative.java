// Stand-in for Minecraft's Relative (not served by any registry here): which teleport parts are relative.
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
