/*
 * Builds channel identifiers in the locations namespace; for example, id("migration_hint") gives
 * locations:migration_hint.
 */
package dev.renvalor.locations.network;

import net.minecraft.resources.Identifier;

public final class LocationsChannels {
    private LocationsChannels() {}

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("locations", path);
    }
}
