// Stand-in for Minecraft's DefaultedRegistry (not served by any registry here).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
