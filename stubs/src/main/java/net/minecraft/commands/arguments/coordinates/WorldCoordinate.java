// Stand-in for Minecraft's WorldCoordinate (not served by any registry here): one coordinate,
// absolute or relative (~) to a base.
package net.minecraft.commands.arguments.coordinates;

public record WorldCoordinate(boolean relative, double value) {
    public double get(double base) {
        return relative ? base + value : value;
    }
}
