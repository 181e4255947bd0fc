// Stand-in for Minecraft's MappedRegistry (not served by any registry here): entries kept in
// registration order. Given a default id, getValue answers an unknown id with that entry, as the
// game's defaulted registries do.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Identifier defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Duplicates overwrite here; the game's registry throws on a repeated id or value.
     */
    public Holder.Reference<T> register(Identifier id, T value, Set<TagKey<T>> tags) {
        Holder.Reference<T> holder = Holder.reference(ResourceKey.create(key, id), value, tags);
        byId.put(id, holder);
        byValue.put(value, id);
        return holder;
    }

    @Override
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T getValue(Identifier id) {
        return getOptional(id).orElseGet(() -> defaultId != null ? byId.get(defaultId).value() : null);
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder != null ? Optional.of(holder.value()) : Optional.empty();
    }

    @Override
    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }
}
