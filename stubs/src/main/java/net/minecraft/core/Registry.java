// Stand-in for Minecraft's Registry (not served by any registry here): id-to-entry lookups.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public interface Registry<T> {
    Identifier getKey(T value);

    /** Null for an unknown id, or the default entry in a defaulted registry. */
    T getValue(Identifier id);

    /** Empty for an unknown id, in every registry. */
    Optional<T> getOptional(Identifier id);

    Set<Identifier> keySet();

    Stream<Holder.Reference<T>> listElements();
}
