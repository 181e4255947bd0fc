package dev.renvalor.locations.command.track;

import java.util.Locale;
import java.util.Optional;

/**
 * Parses {@code /location track} tokens into a {@link TrackTarget} or user-facing error key.
 */
public final class TrackQueryParser {

    /**
     * Parsed track query outcome.
     *
     * @param target   resolved target when parsing succeeded
     * @param errorKey translation key when parsing failed
     * @param errorArgs substitution arguments for {@code errorKey}
     */
    public record Result(TrackTarget target, String errorKey, Object[] errorArgs) {

        /**
         * Success is defined only by errorKey being null; on failure target is null.
         */
        public boolean success() {
            return errorKey == null;
        }
    }

    private TrackQueryParser() {
    }

    /**
     * Parses entity, optional second token, and optional age token from command arguments.
     *
     * @param entityToken  entity type token
     * @param secondToken  age slug for default mobs, or variant slug for variant mobs; may be null
     * @param ageToken     adult/baby when {@code secondToken} is a variant; otherwise must be null
     * @return success with a {@link TrackTarget} or failure with a language key
     */
    public static Result parse(String entityToken, String secondToken, String ageToken) {
        // A null entity token is treated like a blank one and reported as invalid_query.
        String entityType = entityToken == null ? "" : entityToken.trim().toLowerCase(Locale.ROOT);

        if (entityType.isBlank()) {
            return error("locations.track.invalid_query");
        }

        // The mob-type check runs before any catalog lookup, because hasAge alone returns true for
        // unknown types.
        if (!EntityVariants.isMobType(entityType)) {
            return error("locations.track.unknown_entity", entityType);
        }

        boolean hasAge = TrackEntityCatalog.hasAge(entityType);
        boolean hasVariants = TrackEntityCatalog.hasVariants(entityType);
        String second = normalizeToken(secondToken);
        String age = normalizeToken(ageToken);

        // Types listed in noAge accept no extra tokens at all. For example, a second token "adult"
        // yields no_age.
        if (!hasAge) {
            if (second != null || age != null) {
                return error("locations.track.no_age", entityType);
            }

            return success(new TrackTarget(entityType, null, TrackAgeFilter.ANY));
        }

        // An age token without a second token is rejected here even though the command tree cannot
        // produce it.
        if (second == null) {
            if (age != null) {
                return error("locations.track.invalid_query");
            }

            return success(new TrackTarget(entityType, null, TrackAgeFilter.ANY));
        }

        // For variant mobs the second token is always read as a variant. "baby" in that position
        // yields unknown_variant unless the catalog lists it as a variant.
        if (hasVariants) {
            return parseVariantMob(entityType, second, age);
        }

        return parseDefaultMob(entityType, second, age);
    }

    /**
     * Parses variant-capable mobs where the second token is a variant slug.
     *
     * @param entityType   registry id path
     * @param variantToken variant slug from the catalog
     * @param ageToken     optional adult/baby slug
     * @return resolved target or error result
     */
    private static Result parseVariantMob(String entityType, String variantToken, String ageToken) {
        if (!TrackEntityCatalog.isKnownVariant(entityType, variantToken)) {
            return error("locations.track.unknown_variant", variantToken, entityType);
        }

        // variantToken is already trimmed by normalizeToken; lowercasing fixes the stored
        // variant's case whatever case the catalog uses.
        String variant = variantToken.toLowerCase(Locale.ROOT);

        if (ageToken == null) {
            return success(new TrackTarget(entityType, variant, TrackAgeFilter.ANY));
        }

        Optional<TrackAgeFilter> age = TrackAgeFilter.parseSlug(ageToken);

        if (age.isEmpty()) {
            return error("locations.track.unknown_age", ageToken);
        }

        return success(new TrackTarget(entityType, variant, age.get()));
    }

    /**
     * Parses default mobs where the second token is optional age only.
     *
     * @param entityType  registry id path
     * @param maybeAge    adult/baby slug when present
     * @param extraToken  must be null
     * @return resolved target or error result
     */
    private static Result parseDefaultMob(String entityType, String maybeAge, String extraToken) {
        // Default mobs take only one modifier, so a third token is always invalid_query.
        if (extraToken != null) {
            return error("locations.track.invalid_query");
        }

        Optional<TrackAgeFilter> age = TrackAgeFilter.parseSlug(maybeAge);

        if (age.isEmpty()) {
            return error("locations.track.unknown_age", maybeAge);
        }

        return success(new TrackTarget(entityType, null, age.get()));
    }

    /**
     * Trims command tokens and normalizes empty strings to null.
     *
     * @param raw raw Brigadier token
     * @return trimmed token, or null when blank
     */
    private static String normalizeToken(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        return raw.trim();
    }

    private static Result success(TrackTarget target) {
        return new Result(target, null, null);
    }

    private static Result error(String key, Object... args) {
        return new Result(null, key, args);
    }
}
