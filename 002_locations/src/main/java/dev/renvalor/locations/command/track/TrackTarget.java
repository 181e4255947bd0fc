package dev.renvalor.locations.command.track;

import java.util.Locale;

/**
 * Validated request to track entities of one type with optional variant and age filters.
 * <p>
 * Entity types are stored lowercase. Use {@link TrackAgeFilter#ANY} when no age filter applies.
 *
 * @param entityType registry id path such as {@code cow} or {@code parrot}
 * @param variant    variant slug, or null when none
 * @param ageFilter  baby/adult filter, or {@link TrackAgeFilter#ANY}
 */
public record TrackTarget(String entityType, String variant, TrackAgeFilter ageFilter) {

    public TrackTarget {
        // Only entityType is lowercased; variant is stored as given, and a null entityType is
        // kept.
        if (entityType != null) {
            entityType = entityType.toLowerCase(Locale.ROOT);
        }

        // A null filter becomes ANY, so callers can call ageFilter().matches without a null check.
        if (ageFilter == null) {
            ageFilter = TrackAgeFilter.ANY;
        }
    }
}
