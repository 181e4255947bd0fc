/*
 * Turns biome inputs or identifiers into chat components. Input that BiomeVariants can resolve
 * becomes the translatable biome name, while unresolvable text falls back to a lowercase literal
 * without its namespace. Lists are rendered by joining each entry's component with commas.
 */
package dev.renvalor.locations.command.biome;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class BiomeLabels {

    private BiomeLabels() {}

    public static Component displayComponent(String biomeInput) {
        Identifier id = BiomeVariants.resolveBiomeIdentifier(biomeInput);
        if (id != null) {
            return biomeComponent(id);
        }
        // Fallback for input BiomeVariants cannot resolve; for example, " Mod:Strange_Land " shows
        // as "strange_land".
        return Component.literal(rawSlug(biomeInput));
    }

    public static Component displayComponent(Identifier id) {
        if (id == null) {
            return Component.empty();
        }
        return biomeComponent(id);
    }

    /** Joins the display names of the given biomes, separated by commas. */
    public static Component displayCombined(List<String> biomeInputs) {
        if (biomeInputs == null || biomeInputs.isEmpty()) {
            return Component.empty();
        }
        MutableComponent combined = Component.empty();
        for (int i = 0; i < biomeInputs.size(); i++) {
            if (i > 0) {
                combined = combined.append(Component.literal(", "));
            }
            combined = combined.append(displayComponent(biomeInputs.get(i)));
        }
        return combined;
    }

    private static MutableComponent biomeComponent(Identifier id) {
        // Produces a key such as biome.minecraft.plains from minecraft:plains, which the client's
        // language files then translate.
        return Component.translatable(Util.makeDescriptionId("biome", id));
    }

    private static String rawSlug(String input) {
        if (input == null || input.isBlank()) {
            return "";
        }
        String normalized = input.trim().toLowerCase(Locale.ROOT);
        int colon = normalized.indexOf(':');
        // The namespace is stripped only when something follows the colon, so "foo:" stays "foo:"
        // instead of becoming empty.
        if (colon >= 0 && colon < normalized.length() - 1) {
            return normalized.substring(colon + 1);
        }
        return normalized;
    }
}
