package dev.renvalor.locations.command.track;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Matches entities by baby or adult state when tracking mobs.
 * <p>
 * Use {@link #ANY} for entities without age or when no age filter is requested.
 */
public enum TrackAgeFilter {

    /** No age filter. */
    ANY,

    /** Matches non-baby living entities. */
    ADULT,

    /** Matches baby living entities. */
    BABY;

    /**
     * Parses a command-line age token.
     *
     * @param slug {@code adult} or {@code baby}, case-insensitive
     * @return matching filter, or empty when {@code slug} is not recognized
     */
    public static Optional<TrackAgeFilter> parseSlug(String slug) {
        // Null or blank input yields empty, which the parser reports as unknown_age.
        if (slug == null || slug.isBlank()) {
            return Optional.empty();
        }

        return switch (slug.trim().toLowerCase(Locale.ROOT)) {
            case "adult" -> Optional.of(ADULT);
            case "baby" -> Optional.of(BABY);
            default -> Optional.empty();
        };
    }

    /**
     * Tests whether {@code entity} satisfies this filter.
     *
     * @param entity candidate entity from level scanning
     * @return {@code true} if the entity should be tracked
     */
    public boolean matches(Entity entity) {
        // ANY returns early, so non-living entities match only ANY and never ADULT or BABY.
        if (this == ANY) {
            return true;
        }

        if (!(entity instanceof LivingEntity living)) {
            return false;
        }

        return switch (this) {
            // This case is unreachable, but a switch expression over the enum must cover every
            // constant.
            case ANY -> true;
            case ADULT -> !living.isBaby();
            case BABY -> living.isBaby();
        };
    }

    /**
     * Returns the lowercase slug for command feedback, or {@code null} for {@link #ANY}.
     *
     * @return adult/baby slug or null
     */
    public String displaySlug() {
        // Callers must handle null for ANY, since no slug is shown when there is no age filter.
        return switch (this) {
            case ANY -> null;
            case ADULT -> "adult";
            case BABY -> "baby";
        };
    }
}
