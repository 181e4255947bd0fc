/*
 * Looks up translated strings for one mod namespace, merging English under the requested language.
 * The first lookup for a language reads the mod's lang JSON from the classpath and then from the
 * resource manager. English entries are overwritten by the target language, and both are cached as
 * one immutable map per language until clearCache(). frameWithLabel is a separate helper that
 * places a text component into a pattern containing %s.
 */
package dev.renvalor.commons.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Simple mod-scoped language lookup helper with English merge fallback.
 */
public final class ModLang {
    private final String modId;
    private final Class<?> anchorClass;
    /**
     * Keyed by the lowercased language code. A map built with one resource manager is reused for
     * later calls that pass another, until clearCache().
     */
    private final Map<String, Map<String, String>> mergedByLanguage = new ConcurrentHashMap<>();

    private ModLang(String modId, Class<?> anchorClass) {
        this.modId = modId;
        this.anchorClass = anchorClass;
    }

    public static ModLang forMod(String modId, Class<?> anchorClass) {
        return new ModLang(modId, anchorClass);
    }

    public void clearCache() {
        mergedByLanguage.clear();
    }

    /**
     * With no arguments the pattern is returned unformatted, so a literal % in it is not
     * processed. With arguments, formatting uses Locale.ROOT.
     */
    public String format(ResourceManager resourceManager, String languageCode, String key, String fallbackPattern, Object... args) {
        String pattern = pattern(resourceManager, languageCode, key, fallbackPattern);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return String.format(Locale.ROOT, pattern, args);
    }

    public String pattern(ResourceManager resourceManager, String languageCode, String key, String fallback) {
        if (key == null) {
            return fallback;
        }

        String normalizedLanguage = normalizeLanguageCode(languageCode);
        // The map is built once per language code; keys missing after the merge return the
        // caller's fallback.
        Map<String, String> merged = mergedByLanguage.computeIfAbsent(
                normalizedLanguage,
                code -> buildMergedLanguage(resourceManager, code)
        );
        return merged.getOrDefault(key, fallback);
    }

    /**
     * Splits around the first %s only. For example, "Hello %s!" becomes "Hello ", then label, then
     * "!". A pattern without %s gets the label appended, and a null pattern yields just the label.
     */
    public static MutableComponent frameWithLabel(String pattern, Component label) {
        if (pattern == null) {
            return Component.empty().append(label);
        }

        int placeholder = pattern.indexOf("%s");
        if (placeholder < 0) {
            return Component.literal(pattern).append(label);
        }

        MutableComponent result = Component.empty();
        if (placeholder > 0) {
            result.append(Component.literal(pattern.substring(0, placeholder)));
        }
        result.append(label);

        String after = pattern.substring(placeholder + 2);
        if (!after.isEmpty()) {
            result.append(Component.literal(after));
        }
        return result;
    }

    /**
     * A null or blank code is treated as en_us; any other code is only lowercased.
     */
    private String normalizeLanguageCode(String languageCode) {
        if (languageCode == null || languageCode.isBlank()) {
            return "en_us";
        }
        return languageCode.toLowerCase(Locale.ROOT);
    }

    /**
     * English loads first, so every key the target language defines overwrites it, and English
     * covers the rest.
     */
    private Map<String, String> buildMergedLanguage(ResourceManager resourceManager, String languageCode) {
        Map<String, String> merged = new HashMap<>();
        mergeLanguageFile(resourceManager, "en_us", merged);
        if (!"en_us".equalsIgnoreCase(languageCode)) {
            mergeLanguageFile(resourceManager, languageCode, merged);
        }
        return Map.copyOf(merged);
    }

    private void mergeLanguageFile(ResourceManager resourceManager, String languageCode, Map<String, String> into) {
        // Within one language the classpath file goes first, so a file from the resource manager
        // overrides matching keys.
        mergeLanguageFromClasspath(languageCode, into);
        if (resourceManager == null) {
            return;
        }
        Identifier resourceId = Identifier.fromNamespaceAndPath(modId, "lang/" + languageCode + ".json");
        resourceManager.getResource(resourceId).ifPresent(resource -> readInto(resource, into));
    }

    private void mergeLanguageFromClasspath(String languageCode, Map<String, String> into) {
        String path = "assets/" + modId + "/lang/" + languageCode + ".json";
        try (InputStream input = anchorClass.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                return;
            }
            // A missing or unreadable file just adds nothing to the merge.
            Language.loadFromJson(input, into::put);
        } catch (IOException ignored) {
        }
    }

    private static void readInto(Resource resource, Map<String, String> into) {
        try (InputStream input = resource.open()) {
            Language.loadFromJson(input, into::put);
        } catch (IOException ignored) {
        }
    }
}
