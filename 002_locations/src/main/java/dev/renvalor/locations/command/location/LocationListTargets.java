/*
 * Turns typed list targets into dimension ids and offers suggestions for the list argument. The
 * three vanilla dimensions always come first, in both the ordered id set and the suggestions. The
 * short names (overworld, nether, end) and the full ids both resolve to the full id. The words
 * hidden and shared are separate targets with their own checks.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Shared target parsing and suggestions for listing locations. */
public final class LocationListTargets {

    public static final String HIDDEN = "hidden";
    public static final String SHARED = "shared";
    public static final String OVERWORLD = "minecraft:overworld";
    public static final String NETHER = "minecraft:the_nether";
    public static final String END = "minecraft:the_end";

    private LocationListTargets() {
    }

    /**
     * Lowercases first, then maps short or full vanilla names to the full id. Anything else is
     * returned lowercased as it is. For example, "Nether" gives "minecraft:the_nether", "Mod:Sky"
     * gives "mod:sky", and "hidden" gives "hidden".
     */
    public static String resolveDimensionId(String rawTarget) {
        String target = rawTarget.toLowerCase(Locale.ROOT);
        return switch (target) {
            case "overworld", OVERWORLD -> OVERWORLD;
            case "nether", "the_nether", NETHER -> NETHER;
            case "end", "the_end", END -> END;
            default -> target;
        };
    }

    public static boolean isHidden(String rawTarget) {
        return HIDDEN.equalsIgnoreCase(rawTarget);
    }

    public static boolean isShared(String rawTarget) {
        return SHARED.equalsIgnoreCase(rawTarget);
    }

    /**
     * The LinkedHashSet keeps insertion order and drops duplicates. Vanilla ids stay first even
     * when the input lists them later, and an input such as "MINECRAFT:OVERWORLD" lowercases into
     * the existing entry. Null and blank ids are skipped.
     */
    public static Set<String> orderedDimensionIds(Collection<String> dimensionIds) {
        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        ordered.add(OVERWORLD);
        ordered.add(NETHER);
        ordered.add(END);
        for (String dimensionId : dimensionIds) {
            if (dimensionId == null || dimensionId.isBlank()) {
                continue;
            }
            ordered.add(dimensionId.toLowerCase(Locale.ROOT));
        }
        return ordered;
    }

    public static void suggestTargets(
            SuggestionsBuilder builder,
            Collection<String> dimensionIds,
            boolean includeHidden,
            boolean includeShared
    ) {
        LinkedHashSet<String> suggestions = new LinkedHashSet<>();
        suggestions.add("overworld");
        suggestions.add("nether");
        suggestions.add("end");
        for (String dimensionId : dimensionIds) {
            if (dimensionId == null || dimensionId.isBlank()) {
                continue;
            }
            String normalized = dimensionId.toLowerCase(Locale.ROOT);
            // Vanilla full ids are turned back into the short names already added, so they are not
            // suggested twice. Other dimensions are suggested by their lowercase full id.
            switch (normalized) {
                case OVERWORLD -> suggestions.add("overworld");
                case NETHER -> suggestions.add("nether");
                case END -> suggestions.add("end");
                default -> suggestions.add(normalized);
            }
        }
        // hidden and shared are added last, so they follow every dimension in the suggestion
        // order.
        if (includeHidden) {
            suggestions.add(HIDDEN);
        }
        if (includeShared) {
            suggestions.add(SHARED);
        }
        suggestions.forEach(builder::suggest);
    }
}
