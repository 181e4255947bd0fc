// Stand-in for Minecraft's ResourceKey (not served by any registry here): an interned key of a
// registry entry, so equal keys are the same object.
package net.minecraft.resources;

import net.minecraft.core.Registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceKey<T> {
    /**
     * Keys here are held strongly and never dropped from this map, whereas Minecraft keeps its
     * interned keys in a map with weak values.
     */
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return (ResourceKey<T>) intern(registry.identifier, identifier);
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return (ResourceKey<Registry<T>>) intern(Identifier.withDefaultNamespace("root"), name);
    }

    private static ResourceKey<?> intern(Identifier registryName, Identifier identifier) {
        return VALUES.computeIfAbsent(registryName + " / " + identifier, key -> new ResourceKey<>(registryName, identifier));
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
