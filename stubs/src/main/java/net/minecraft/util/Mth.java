// Stand-in for Minecraft's Mth (not served by any registry here): the maths helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
