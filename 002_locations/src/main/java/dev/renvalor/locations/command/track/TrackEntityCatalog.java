package dev.renvalor.locations.command.track;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads {@code /assets/locations/data/tracking.json} for age-capable mobs and variant slug tables.
 */
public final class TrackEntityCatalog {

    /**
     * LOG must stay declared above NO_AGE and VARIANTS. Static fields initialise in textual order,
     * and loadRoot logs through LOG.
     */
    private static final Logger LOG = LoggerFactory.getLogger("locations");
    private static final String RESOURCE = "/assets/locations/data/tracking.json";
    /**
     * Each of these two fields calls loadRoot, so the resource is read and parsed twice, and a
     * broken file logs two warnings.
     */
    private static final Set<String> NO_AGE = loadNoAge();
    private static final Map<String, List<String>> VARIANTS = loadVariants();

    private TrackEntityCatalog() {
    }

    /**
     * Returns whether {@code entityType} supports baby/adult track filters.
     *
     * @param entityType registry id path such as {@code cow}
     * @return {@code true} when {@code entityType} is not listed in {@code tracking.json#noAge}
     */
    public static boolean hasAge(String entityType) {
        // Age support is opt-out. Any type not listed, including unknown, null or blank input,
        // counts as age-capable.
        return !NO_AGE.contains(normalize(entityType));
    }

    /**
     * Returns whether {@code entityType} has optional variant slugs in {@code tracking.json#variants}.
     *
     * @param entityType registry id path such as {@code parrot}
     * @return {@code true} when {@code entityType} has a non-empty variant list
     */
    public static boolean hasVariants(String entityType) {
        List<String> slugs = VARIANTS.get(normalize(entityType));

        // loadVariants never stores empty lists, so any non-null entry here has at least one slug.
        return slugs != null && !slugs.isEmpty();
    }

    /**
     * Returns ordered variant slugs for {@code entityType}, or an empty list when none are defined.
     *
     * @param entityType registry id path
     * @return immutable variant slug list
     */
    public static List<String> variantsFor(String entityType) {
        // Stored lists come from List.copyOf, so callers cannot modify the catalog.
        return VARIANTS.getOrDefault(normalize(entityType), List.of());
    }

    /**
     * Returns whether {@code slug} is a known variant for {@code entityType}.
     *
     * @param entityType registry id path
     * @param slug       command modifier token to validate
     * @return {@code true} when {@code slug} is listed under {@code entityType} in the catalog
     */
    public static boolean isKnownVariant(String entityType, String slug) {
        if (slug == null || slug.isBlank() || !hasVariants(entityType)) {
            return false;
        }

        String normalized = slug.trim().toLowerCase(Locale.ROOT);

        // The match ignores case, so catalog slugs in any case still match the lowercased token.
        return variantsFor(entityType).stream().anyMatch(variant -> variant.equalsIgnoreCase(normalized));
    }

    /**
     * Gson uses the no-arg constructor, so keys missing from the JSON keep these empty defaults.
     * An explicit JSON null still sets a field to null, which is why the loaders check for null.
     */
    private static final class Root {

        @SerializedName("noAge")
        List<String> noAge = List.of();

        @SerializedName("variants")
        Map<String, List<String>> variants = Map.of();
    }

    /**
     * Lowercases and trims {@code entityType} for catalog lookups.
     *
     * @param entityType raw registry id path
     * @return normalized id, or empty string when {@code null} or blank
     */
    private static String normalize(String entityType) {
        if (entityType == null || entityType.isBlank()) {
            return "";
        }

        return entityType.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads {@code noAge} ids from {@code tracking.json}.
     *
     * @return immutable set of entity types that skip age tracking
     */
    private static Set<String> loadNoAge() {
        Root root = loadRoot();

        if (root.noAge == null || root.noAge.isEmpty()) {
            return Set.of();
        }

        Set<String> ids = new HashSet<>();

        for (String id : root.noAge) {
            if (id != null && !id.isBlank()) {
                // Ids are normalized the same way as in normalize(), so lookups match regardless
                // of case or surrounding spaces.
                ids.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }

        return Collections.unmodifiableSet(ids);
    }

    /**
     * Reads variant slug tables from {@code tracking.json}.
     *
     * @return immutable map of entity type to ordered variant slugs
     */
    private static Map<String, List<String>> loadVariants() {
        Root root = loadRoot();

        if (root.variants == null || root.variants.isEmpty()) {
            return Map.of();
        }

        Map<String, List<String>> map = new HashMap<>();

        root.variants.forEach((id, slugs) -> {
            if (id == null || id.isBlank() || slugs == null || slugs.isEmpty()) {
                return;
            }

            String key = id.trim().toLowerCase(Locale.ROOT);

            // Ids that collide after normalization, such as "Parrot" and "parrot", keep the first
            // list seen; each later one is only logged.
            if (map.putIfAbsent(key, List.copyOf(slugs)) != null) {
                LOG.warn("[ locations ] Duplicate track variant catalog id: {}", key);
            }
        });

        return Collections.unmodifiableMap(map);
    }

    /**
     * Loads the raw {@code tracking.json} root, logging and returning an empty root on failure.
     *
     * @return parsed root, or an empty {@link Root} when the resource is missing or invalid
     */
    private static Root loadRoot() {
        // getResourceAsStream returns null rather than throwing when the resource is absent.
        try (InputStream in = TrackEntityCatalog.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                LOG.warn("[ locations ] Missing track entity catalog: {}", RESOURCE);
                return new Root();
            }

            Root root = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    Root.class
            );

            // Gson returns null for empty input, which would otherwise make root.noAge throw.
            return root == null ? new Root() : root;
        } catch (IOException | RuntimeException exception) {
            LOG.warn(
                    "[ locations ] Failed to load track entity catalog: {}",
                    exception.getMessage()
            );

            return new Root();
        }
    }
}
