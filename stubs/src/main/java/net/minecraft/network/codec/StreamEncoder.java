// Stand-in for Minecraft's StreamEncoder (not served by any registry here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
