// Stand-in for Minecraft's StreamDecoder (not served by any registry here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
