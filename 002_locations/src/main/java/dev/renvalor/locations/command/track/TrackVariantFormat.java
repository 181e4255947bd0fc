package dev.renvalor.locations.command.track;

import java.util.List;
import java.util.Locale;

/**
 * Builds display segments from a registry id and optional variant slug.
 */
public final class TrackVariantFormat {

    /**
     * The first matching suffix splits the slug into colour and pattern. For example,
     * "bay_whitedots" becomes ["bay", "whitedots"].
     */
    private static final List<String> HORSE_PATTERN_SUFFIXES = List.of(
            "_blackdots",
            "_whitedots",
            "_whitefield",
            "_white",
            "_none"
    );

    private TrackVariantFormat() {
    }

    /**
     * Returns readable segments for a variant such as {@code parrot} + {@code red}.
     *
     * @param entityType registry id path
     * @param variantSlug stored variant slug, or {@code null}
     * @return color/pattern parts for horses; otherwise a single lowercased slug segment, or empty
     */
    public static List<String> displayParts(String entityType, String variantSlug) {
        if (variantSlug == null || variantSlug.isBlank()) {
            return List.of();
        }

        // The horse check ignores case, so "Horse" also gets colour and pattern splitting.
        if ("horse".equalsIgnoreCase(entityType)) {
            return horseDisplayParts(variantSlug);
        }

        // Non-horse variants give one segment; for example, " Red " becomes ["red"].
        return List.of(variantSlug.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Splits a stored horse slug into coat color and pattern segments.
     *
     * @param slug stored slug such as {@code bay_white} or {@code brown}
     * @return one or two lowercase display parts
     */
    private static List<String> horseDisplayParts(String slug) {
        String lower = slug.trim().toLowerCase(Locale.ROOT);

        for (String suffix : HORSE_PATTERN_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                // A slug that is only a suffix, such as "_none", yields an empty colour part.
                String color = lower.substring(0, lower.length() - suffix.length());
                String pattern = suffix.substring(1);

                return List.of(color, pattern);
            }
        }

        // A slug with no known pattern suffix, such as "brown", is returned as one colour segment.
        return List.of(lower);
    }
}
