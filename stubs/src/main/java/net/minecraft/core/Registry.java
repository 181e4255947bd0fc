// Stand-in for Minecraft's Registry (not served by any registry here): id-to-entry lookups.
package net.minecraft.core;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public interface Registry<T> {
    Identifier getKey(T value);

    /** Null for an unknown id. */
    T getValue(Identifier id);

    Set<Identifier> keySet();

    Stream<Holder.Reference<T>> listElements();
}
