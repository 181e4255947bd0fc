/*
 * Turns biome names typed into up to ten chained command string arguments into registry biome
 * identifiers, and offers tab-completion for them. collectInputs reads the argument slots in
 * order, and resolveTargets matches each input against a set of known ids, usually the one from
 * biomeIdsForCurrentDimension. It stops at the first unknown input or the first repeated path.
 * Suggestions build the same known set for the source's level and drop biomes already named in
 * earlier slots. When the first input is a plain word, later slots are narrowed to labels
 * containing it. Bare names default to the minecraft namespace, and if that misses, matching falls
 * back to comparing the path alone.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class BiomeVariants {
    /**
     * Equals the ten entries of BIOME_ARG_NAMES.
     */
    public static final int MAX_BIOMES = 10;

    /**
     * Slots are read in this order, and reading stops at the first name missing from the context,
     * so slots must be filled contiguously starting from "biome".
     */
    static final String[] BIOME_ARG_NAMES = new String[] {
        "biome",
        "biome2",
        "biome3",
        "biome4",
        "biome5",
        "biome6",
        "biome7",
        "biome8",
        "biome9",
        "biome10"
    };

    /**
     * On failure targets is empty and unknownInput holds the first offending input; duplicate is
     * true when that input resolved to a path already taken. isEmpty also treats null targets as
     * empty.
     */
    public record ResolveResult(Set<Identifier> targets, String unknownInput, boolean duplicate) {
        public boolean isEmpty() {
            return this.targets == null || this.targets.isEmpty();
        }
    }

    private BiomeVariants() {
    }

    public static List<String> collectInputs(CommandContext<?> context) {
        List<String> inputs = new ArrayList<>();
        for (String name : BIOME_ARG_NAMES) {
            try {
                // Brigadier throws IllegalArgumentException for an argument absent from the
                // context, which is how the end of the filled slots is detected.
                String value = StringArgumentType.getString(context, name);
                // Blank values are skipped without ending the scan, unlike a missing argument.
                if (value != null && !value.isBlank()) {
                    inputs.add(value.trim().toLowerCase(Locale.ROOT));
                }
            } catch (IllegalArgumentException ignored) {
                break;
            }
        }
        return List.copyOf(inputs);
    }

    /**
     * Duplicates are judged by path rather than full identifier. For example, inputs ["plains",
     * "minecraft:plains"] both resolve to path "plains", so the result is duplicate=true with
     * unknownInput "minecraft:plains".
     */
    public static ResolveResult resolveTargets(Set<Identifier> knownIds, List<String> inputs) {
        if (inputs == null || inputs.isEmpty()) {
            // An empty input list yields empty targets with no error fields set, so callers must
            // check isEmpty as well as unknownInput.
            return new ResolveResult(Set.of(), null, false);
        }

        Set<Identifier> targets = new LinkedHashSet<>();
        Set<String> seenPaths = new LinkedHashSet<>();

        for (String input : inputs) {
            Identifier id = resolveSingleBiomeId(knownIds, input);
            if (id == null) {
                // Fails fast: any inputs after the first unknown one are never examined.
                return new ResolveResult(Set.of(), input, false);
            }
            if (!seenPaths.add(id.getPath())) {
                return new ResolveResult(Set.of(), input, true);
            }
            targets.add(id);
        }

        return new ResolveResult(targets, null, false);
    }

    public static CompletableFuture<Suggestions> suggestBiomeTypes(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        // Index 0 means there are no earlier slots to exclude or narrow by.
        return suggestBiomeTypes(context, builder, 0);
    }

    public static CompletableFuture<Suggestions> suggestBiomeTypes(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder,
            int argIndex
    ) {
        return suggestBiomeTypes(context, builder, context.getSource().getLevel(), argIndex);
    }

    public static CompletableFuture<Suggestions> suggestBiomeTypes(
            CommandContext<?> context,
            SuggestionsBuilder builder,
            Level level,
            int argIndex
    ) {
        // With no level there is no registry to list, so an empty suggestion set is returned.
        if (level == null) {
            return builder.buildFuture();
        }

        Set<Identifier> known = biomeIdsForCurrentDimension(level);
        List<String> prior = collectInputsUpTo(context, argIndex);
        Set<String> excludedPaths = resolvedPaths(known, prior);
        String first = prior.isEmpty() ? null : prior.get(0);
        // Narrowing applies only from the second slot on, and only when the first input has no
        // underscore. For example, first "ocean" at argIndex 1 keeps "deep_ocean" and "warm_ocean"
        // but drops "plains", while first "dark_forest" narrows nothing.
        boolean narrow = first != null
            && !first.contains("_")
            && argIndex > 0;

        known.stream()
            .map(BiomeVariants::suggestionLabel)
            .filter(label -> {
                // Biomes already given in earlier slots are not offered again, judged by path as
                // in resolveTargets. This keeps resolveTargets from failing on a duplicate.
                if (excludedPaths.contains(label.substring(label.indexOf(':') + 1))) {
                    return false;
                }
                // This is a substring test, not a prefix test.
                if (narrow && !label.contains(first)) {
                    return false;
                }
                return true;
            })
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .forEach(builder::suggest);

        return builder.buildFuture();
    }

    /**
     * Unlike collectInputs, this keeps blank values and leaves the list mutable. It still stops at
     * the first missing argument.
     */
    private static List<String> collectInputsUpTo(CommandContext<?> context, int exclusiveArgIndex) {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < exclusiveArgIndex && i < BIOME_ARG_NAMES.length; i++) {
            try {
                inputs.add(StringArgumentType.getString(context, BIOME_ARG_NAMES[i]).trim().toLowerCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                break;
            }
        }
        return inputs;
    }

    /**
     * A known input contributes its registry path. An unknown one contributes its normalized text,
     * or the path part of a namespaced form ("foo" from "mod:foo"), so an unresolved earlier value
     * still hides a label with that exact path.
     */
    private static Set<String> resolvedPaths(Set<Identifier> knownIds, List<String> inputs) {
        Set<String> paths = new LinkedHashSet<>();
        for (String input : inputs) {
            Identifier id = resolveSingleBiomeId(knownIds, input);
            if (id != null) {
                paths.add(id.getPath());
                continue;
            }
            String normalized = normalizeInput(input);
            if (normalized != null) {
                if (normalized.contains(":")) {
                    // For namespaced IDs, extract path for comparison
                    Identifier parsed = Identifier.tryParse(normalized);
                    // If the text is not a valid identifier, the raw normalized string is kept
                    // instead.
                    paths.add(parsed != null ? parsed.getPath() : normalized);
                } else {
                    paths.add(normalized);
                }
            }
        }
        return paths;
    }

    /**
     * Keeps biomes whose dimension tag matches the level, sorted by full id string; the
     * LinkedHashSet preserves that order for suggestions.
     */
    public static Set<Identifier> biomeIdsForCurrentDimension(Level level) {
        if (level == null) {
            return Set.of();
        }

        List<Identifier> ids = new ArrayList<>();
        // lookupOrThrow throws if the level's registry access has no biome registry.
        Registry<Biome> registry = level.registryAccess().lookupOrThrow(Registries.BIOME);

        // Iterate through biomes and filter by dimension validity
        registry.listElements().forEach(biomeRef -> {
            if (isBiomeValidForDimension(level, biomeRef)) {
                ids.add(biomeRef.key().identifier());
            }
        });

        // Fallback to all biomes if dimension has no valid biomes
        if (ids.isEmpty()) {
            // Used when no biome carries the dimension's tag, so suggestions and resolution never
            // work from an empty set.
            return allBiomeIds(level);
        }

        ids.sort(Comparator.comparing(Identifier::toString));
        return new LinkedHashSet<>(ids);
    }

    /**
     * Only normalizes and parses; nothing is checked against a registry. " Plains" becomes
     * minecraft:plains, and text that tryParse rejects yields null.
     */
    public static Identifier resolveBiomeIdentifier(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        String normalized = normalizeInput(input);
        if (normalized == null || normalized.isBlank()) {
            return null;
        }

        return Identifier.tryParse(normalized.contains(":") ? normalized : "minecraft:" + normalized);
    }

    public static Set<Identifier> allBiomeIds(Level level) {
        if (level == null) {
            return Set.of();
        }

        List<Identifier> ids = new ArrayList<>();
        Registry<Biome> registry = level.registryAccess().lookupOrThrow(Registries.BIOME);
        registry.listElements().forEach((biomeRef) -> {
            ids.add(biomeRef.key().identifier());
        });
        ids.sort(Comparator.comparing(Identifier::toString));
        return new LinkedHashSet<>(ids);
    }

    /**
     * Tries an exact match with the namespace defaulted to minecraft, then a path-only match in
     * knownIds iteration order, where the first hit wins. For example, "crystal_fields" finds
     * "example:crystal_fields" when no minecraft entry exists. Input containing a colon can never
     * match in the second step.
     */
    static Identifier resolveSingleBiomeId(Set<Identifier> knownIds, String input) {
        String normalized = normalizeInput(input);
        if (normalized == null || normalized.isBlank()) {
            return null;
        }

        Identifier withNamespace = Identifier.tryParse(normalized.contains(":") ? normalized : "minecraft:" + normalized);
        if (withNamespace != null && knownIds.contains(withNamespace)) {
            return withNamespace;
        }

        for (Identifier id : knownIds) {
            if (id.getPath().equalsIgnoreCase(normalized)) {
                return id;
            }
        }

        return null;
    }

    static String suggestionLabel(Identifier id) {
        // Dropping the minecraft namespace still round-trips, because resolveSingleBiomeId adds it
        // back to bare names.
        if ("minecraft".equals(id.getNamespace())) {
            return id.getPath();
        }
        return id.toString();
    }

    private static String normalizeInput(String input) {
        if (input == null) {
            return null;
        }
        return input.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isBiomeValidForDimension(Level level, Holder.Reference<Biome> biomeRef) {
        if (level.dimension() == Level.NETHER) {
            return biomeRef.is(BiomeTags.IS_NETHER);
        }
        if (level.dimension() == Level.END) {
            return biomeRef.is(BiomeTags.IS_END);
        }
        if (level.dimension() == Level.OVERWORLD) {
            return biomeRef.is(BiomeTags.IS_OVERWORLD);
        }
        // Dimensions other than the three vanilla ones accept every biome.
        return true;
    }
}
