// Stand-in for Minecraft's HolderLookup (not served by any registry here).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
