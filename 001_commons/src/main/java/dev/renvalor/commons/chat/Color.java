/*
 * Maps the sixteen color entries of ChatFormatting to lowercase names and back, and turns
 * configured color strings into a concrete color name or formatting. A configured string may be a
 * color name, the "random" slug, or blank. Lookups go through NAMED_COLORS, built once when the
 * class loads by filtering ChatFormatting with isColor. COLOR_NAMES holds its keys sorted and
 * serves both as the suggestion list and as the pool for random picks. The resolve methods prefer
 * an explicit value over a default, and "random" draws from the pool minus any omitted slugs.
 */
package dev.renvalor.commons.chat;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.TextColor;

public final class Color {
    private Color() {}

    public static final String RANDOM_SLUG = "random";

    public static final Set<String> FEATURE_COLOR_KEYS = Set.of(
        "locationColor",
        "mobColor",
        "biomeColor",
        "waypointColor"
    );

    /**
     * Keys are lowercase enum names such as "dark_red". Only entries accepted by isColor are kept,
     * so formatting codes like bold never become color names.
     */
    private static final Map<String, ChatFormatting> NAMED_COLORS = Arrays.stream(ChatFormatting.values())
        .filter(Color::isColor)
        .collect(Collectors.toUnmodifiableMap(color -> color.name().toLowerCase(Locale.ROOT), color -> color));

    /**
     * Sorted alphabetically, so "aqua" comes first. The list is unmodifiable and is handed out
     * directly by colorNames.
     */
    private static final List<String> COLOR_NAMES = NAMED_COLORS.keySet().stream()
        .sorted(String::compareTo)
        .toList();

    /**
     * Null gives false, and the default branch excludes every non-color formatting code.
     */
    public static boolean isColor(ChatFormatting formatting) {
        if (formatting == null) {
            return false;
        }
        return switch (formatting) {
            case BLACK,
                 DARK_BLUE,
                 DARK_GREEN,
                 DARK_AQUA,
                 DARK_RED,
                 DARK_PURPLE,
                 GOLD,
                 GRAY,
                 DARK_GRAY,
                 BLUE,
                 GREEN,
                 AQUA,
                 RED,
                 LIGHT_PURPLE,
                 YELLOW,
                 WHITE -> true;
            default -> false;
        };
    }

    /**
     * Trims and lowercases before the lookup, so " Dark_Red " finds DARK_RED. Unknown names and
     * null give null.
     */
    public static ChatFormatting colorByName(String colorName) {
        if (colorName == null) {
            return null;
        }
        return NAMED_COLORS.get(colorName.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Unknown or null names fall back to WHITE rather than null.
     */
    public static ChatFormatting resolveColor(String colorName) {
        ChatFormatting formatting = colorByName(colorName);
        return formatting != null ? formatting : ChatFormatting.WHITE;
    }

    public static String colorName(ChatFormatting formatting) {
        if (!isColor(formatting)) {
            return null;
        }
        return formatting.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the RGB value from TextColor.fromLegacyFormat. It is null for non-color codes or
     * when no TextColor is produced.
     */
    public static Integer colorValue(ChatFormatting formatting) {
        if (!isColor(formatting)) {
            return null;
        }
        TextColor textColor = TextColor.fromLegacyFormat(formatting);
        return textColor != null ? textColor.getValue() : null;
    }

    public static int colorValueOrDefault(ChatFormatting formatting, int fallback) {
        Integer value = colorValue(formatting);
        return value != null ? value : fallback;
    }

    public static List<String> colorNames() {
        return COLOR_NAMES;
    }

    /**
     * The check ignores case after trimming, so " Random " counts as the slug.
     */
    public static boolean isRandomSlug(String slug) {
        return slug != null && RANDOM_SLUG.equalsIgnoreCase(slug.trim());
    }

    /**
     * Uses an exact, case-sensitive match against the four keys.
     */
    public static boolean isFeatureColorKey(String property) {
        return FEATURE_COLOR_KEYS.contains(property);
    }

    public static String pickRandomColorName() {
        return pickRandomColorName(Set.of());
    }

    /**
     * The pool is never empty because randomColorPool falls back to the full list, so nextInt
     * always gets a positive bound.
     */
    public static String pickRandomColorName(Collection<String> omitSlugs) {
        List<String> pool = randomColorPool(omitSlugs);
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    public static String resolveFeatureColorName(String explicit, String effectiveDefault) {
        return resolveFeatureColorName(explicit, effectiveDefault, Set.of());
    }

    /**
     * A non-blank explicit value wins even when it is invalid. An explicit "purple" returns null
     * without consulting the default, because the code has no color named "purple". Valid names
     * come back in canonical lowercase.
     */
    public static String resolveFeatureColorName(String explicit, String effectiveDefault, Collection<String> omitSlugs) {
        if (explicit != null && !explicit.isBlank()) {
            if (isRandomSlug(explicit)) {
                return pickRandomColorName(omitSlugs);
            }
            ChatFormatting formatting = colorByName(explicit);
            return formatting != null ? colorName(formatting) : null;
        }
        if (effectiveDefault != null && !effectiveDefault.isBlank()) {
            if (isRandomSlug(effectiveDefault)) {
                return pickRandomColorName(omitSlugs);
            }
            ChatFormatting formatting = colorByName(effectiveDefault);
            return formatting != null ? colorName(formatting) : null;
        }
        return null;
    }

    public static ChatFormatting resolveFeatureFormatting(String explicit, String effectiveDefault) {
        return resolveFeatureFormatting(explicit, effectiveDefault, Set.of());
    }

    /**
     * If neither value resolves, the result is WHITE. Otherwise the canonical name is mapped back
     * to its formatting.
     */
    public static ChatFormatting resolveFeatureFormatting(String explicit, String effectiveDefault, Collection<String> omitSlugs) {
        String resolved = resolveFeatureColorName(explicit, effectiveDefault, omitSlugs);
        return resolved != null ? resolveColor(resolved) : ChatFormatting.WHITE;
    }

    public static String resolveDisplayColorSlug(String slug) {
        return resolveDisplayColorSlug(slug, Set.of());
    }

    /**
     * Unlike resolveFeatureColorName, an unknown slug is returned unchanged rather than null, so
     * "teal" stays "teal". Known names are canonicalised and blank input gives null.
     */
    public static String resolveDisplayColorSlug(String slug, Collection<String> omitSlugs) {
        if (slug == null || slug.isBlank()) {
            return null;
        }
        if (isRandomSlug(slug)) {
            return pickRandomColorName(omitSlugs);
        }
        ChatFormatting formatting = colorByName(slug);
        return formatting != null ? colorName(formatting) : slug;
    }

    /**
     * Omitted slugs are trimmed and lowercased before comparison. If omitting removes every name,
     * for example when all sixteen are omitted, the full list is returned so a pick is still
     * possible.
     */
    private static List<String> randomColorPool(Collection<String> omitSlugs) {
        if (omitSlugs == null || omitSlugs.isEmpty()) {
            return COLOR_NAMES;
        }
        Set<String> omit = omitSlugs.stream()
            .filter(slug -> slug != null && !slug.isBlank())
            .map(slug -> slug.trim().toLowerCase(Locale.ROOT))
            .collect(Collectors.toSet());
        if (omit.isEmpty()) {
            return COLOR_NAMES;
        }
        List<String> filtered = COLOR_NAMES.stream()
            .filter(name -> !omit.contains(name))
            .toList();
        return filtered.isEmpty() ? COLOR_NAMES : filtered;
    }

    /**
     * Offers "random" first, then the sorted names.
     */
    public static void addFeatureColorSuggestions(Consumer<String> suggest) {
        suggest.accept(RANDOM_SLUG);
        COLOR_NAMES.forEach(suggest);
    }

    public static void addNamedColorSuggestions(Consumer<String> suggest) {
        COLOR_NAMES.forEach(suggest);
    }
}
