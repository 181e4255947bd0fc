/*
 * Immutable record bundling the values for adding a location: identity, block coordinates, biome,
 * dimension, profile and color settings.
 */
package dev.renvalor.locations.command.location;

import java.util.List;

public record AddLocationRequest(
    String name,
    String alias,
    int x,
    int y,
    int z,
    String biome,
    String dimension,
    String profile,
    String effectiveLocationColorDefault,
    List<String> omitRandomColors
) {
}
