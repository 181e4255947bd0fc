/*
 * Builds death and respawn Location records, keeps their lists bounded, and checks proximity so
 * repeated respawns can be skipped. Death names come from the capture time; respawn names come
 * from truncated coordinates and a sanitized dimension. prependAndPrune enforces retention by
 * creation time, and hasNearbyCoordinates compares block-truncated coordinates against a squared
 * distance. The helpers keep no state, so the server and client capture paths each pass in their
 * own loaded lists.
 */
package dev.renvalor.locations.automatic;

import dev.renvalor.locations.config.AutomaticCaptureDefaults;
import dev.renvalor.locations.data.Location;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Pure automatic-location capture helpers shared by both captured-server and client-direct mode.
 */
public final class AutomaticLocationService {
    /**
     * A filename-style timestamp without spaces or colons, used only in generated death names; the
     * alias keeps its own readable format.
     */
    private static final DateTimeFormatter DEATH_SLUG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private AutomaticLocationService() {
    }

    public static Location newDeathLocation(double x, double y, double z, String biome, String dimension,
                                            String symbol, String deathAlias) {
        LocalDateTime capturedAt = LocalDateTime.now();
        String name = "death_" + capturedAt.format(DEATH_SLUG_TIME);
        Location location = new Location(name, x, y, z, biome, dimension, false);
        location.setAlias(deathAlias);
        // A null or blank symbol leaves whatever symbol the new Location already carries.
        if (symbol != null && !symbol.isBlank()) {
            location.setSymbol(symbol);
        }
        return location;
    }

    public static Location newRespawnLocation(double x, double y, double z, String biome, String dimension,
                                              String dimensionLabel, String symbol) {
        // The (int) casts truncate toward zero. For example, x=12.9, y=64.0, z=-3.7 in
        // "minecraft:overworld" becomes "respawn_12_64_-3_minecraft_overworld", because slugPart
        // turns the colon into an underscore.
        String name = String.format(
                Locale.ROOT,
                "respawn_%d_%d_%d_%s",
                (int) x,
                (int) y,
                (int) z,
                slugPart(dimension)
        );
        // With no readable label, the alias shows the slugged dimension instead.
        String label = dimensionLabel == null || dimensionLabel.isBlank() ? slugPart(dimension) : dimensionLabel;
        Location location = new Location(name, x, y, z, biome, dimension, false);
        location.setAlias(String.format(Locale.ROOT, "Respawn @ %d, %d, %d in %s", (int) x, (int) y, (int) z, label));
        if (symbol != null && !symbol.isBlank()) {
            location.setSymbol(symbol);
        }
        return location;
    }

    /**
     * Turns a string into a filename-safe token. ASCII letters, digits, '_', '.' and '-' are kept,
     * and every other character becomes '_'. Runs of underscores are then collapsed and trimmed
     * from both ends. Null, blank or all-symbol input yields "unknown", e.g. "::" becomes "__",
     * then "_", then "", then "unknown".
     */
    static String slugPart(String value) {
        if (value == null || value.isBlank()) {
            return "unknown";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character == '_' || character == '.' || character == '-' || ('0' <= character && character <= '9')
                    || ('a' <= character && character <= 'z') || ('A' <= character && character <= 'Z')) {
                builder.append(character);
            } else {
                builder.append('_');
            }
        }
        String collapsed = collapseUnderscores(builder.toString());
        return collapsed.isEmpty() ? "unknown" : collapsed;
    }

    private static String collapseUnderscores(String value) {
        String collapsed = value.replaceAll("_+", "_");
        while (collapsed.startsWith("_")) {
            collapsed = collapsed.substring(1);
        }
        while (collapsed.endsWith("_")) {
            collapsed = collapsed.substring(0, collapsed.length() - 1);
        }
        return collapsed;
    }

    /**
     * Works on a copy, so the caller's list is never changed. A retention of zero or less returns
     * that copy without adding latest. Otherwise latest is inserted, the list is sorted
     * newest-first by getCreatedAt, and the oldest entries are dropped. For example, three entries
     * with retention 3 become four, and the oldest is removed.
     */
    public static List<Location> prependAndPrune(List<Location> existing, Location latest, int retention) {
        List<Location> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
        if (retention <= 0) {
            return next;
        }
        next.add(0, latest);
        // List.sort is stable, so among entries with equal createdAt, latest stays ahead because
        // it was inserted at index 0.
        next.sort(Comparator.comparingLong(Location::getCreatedAt).reversed());
        while (next.size() > retention) {
            next.remove(next.size() - 1);
        }
        return next;
    }

    /**
     * An exact match on block-truncated coordinates; null entries never match.
     */
    public static boolean hasMatchingCoordinates(List<Location> locations, int x, int y, int z) {
        if (locations == null || locations.isEmpty()) {
            return false;
        }
        return locations.stream().anyMatch(location -> location != null
                && (int) location.getX() == x
                && (int) location.getY() == y
                && (int) location.getZ() == z);
    }

    public static boolean hasNearbyCoordinates(List<Location> locations, int x, int y, int z) {
        return hasNearbyCoordinates(locations, x, y, z, AutomaticCaptureDefaults.RESPAWN_DISTANCE_THRESHOLD);
    }

    public static boolean hasNearbyCoordinates(List<Location> locations, int x, int y, int z, int thresholdBlocks) {
        if (locations == null || locations.isEmpty()) {
            return false;
        }
        // A threshold of zero or less falls back to an exact block match.
        if (thresholdBlocks <= 0) {
            return hasMatchingCoordinates(locations, x, y, z);
        }

        // Squared distances avoid a square root. With threshold 5 the limit is 25, so a point 3
        // blocks east and 4 up (9+16=25) counts as nearby. Only coordinates are compared, not the
        // dimension.
        int thresholdSquared = thresholdBlocks * thresholdBlocks;
        return locations.stream().anyMatch(location -> {
            if (location == null) {
                return false;
            }

            int dx = (int) location.getX() - x;
            int dy = (int) location.getY() - y;
            int dz = (int) location.getZ() - z;
            int distanceSquared = dx * dx + dy * dy + dz * dz;
            return distanceSquared <= thresholdSquared;
        });
    }
}
