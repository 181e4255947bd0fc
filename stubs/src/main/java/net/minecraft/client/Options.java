// Stand-in for Minecraft's Options (not served by any registry here): fixed video settings.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>(1.0);

    public int getEffectiveRenderDistance() {
        return 12;
    }

    public OptionInstance<Double> entityDistanceScaling() {
        return entityDistanceScaling;
    }
}
