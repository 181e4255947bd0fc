package dev.renvalor.locations.utils;

import dev.renvalor.locations.data.Location;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Derives a location {@code name} slug from free-form user input.
 * Spaces become underscores; unsafe characters are stripped. Input that differs from the slug's
 * display form keeps the typed phrase as {@link Location#getAlias()}.
 */
public final class LocationNames {
    /**
     * The limit applies to the normalized input, the alias and the command slug alike.
     */
    public static final int MAX_NAME_LENGTH = 64;
    public static final String QUICK_ADD_SLUG_BASE = "untitled";

    public record ResolvedName(String slug, String alias) {
        /** Label for UI / tooltips when both slug and alias may be set. */
        public String displayLabel() {
            return LocationLabels.display(slug, alias);
        }
    }

    private LocationNames() {}

    /**
     * @return resolved names, or null when input is blank, too long, or cannot form a slug
     */
    public static ResolvedName fromUserInput(String rawInput, List<Location> existingLocations) {
        String normalized = normalizeUserLabel(rawInput);
        // Length is checked before slugging. Transliteration can still lengthen the slug ("ß"
        // becomes "ss"), and isValidCommandSlug rejects that below.
        if (normalized.isEmpty() || normalized.length() > MAX_NAME_LENGTH) return null;

        String slugBase = toSlug(normalized);
        // The slug is empty when every character was dropped, e.g. input "!!!".
        if (slugBase.isEmpty() || !isValidCommandSlug(slugBase)) return null;

        // For example, "My Home" with "my_home" taken gives slug "My_Home_2" and alias "My Home
        // 2".
        String slug = uniqueSlug(slugBase, existingLocations, null);
        String alias = aliasForUniqueSlug(slug, slugBase, normalized);
        // The numbered alias, or the slug with its suffix, can exceed the limit even when the
        // input did not.
        if (slug.length() > MAX_NAME_LENGTH || alias != null && alias.length() > MAX_NAME_LENGTH) return null;
        return new ResolvedName(slug, alias);
    }

    /** Quick-add base {@code "untitled"} plus a user-entered display label. */
    public static ResolvedName forQuickAdd(String untitledDisplayLabel, List<Location> existingLocations) {
        String normalized = normalizeUserLabel(untitledDisplayLabel);
        if (normalized.isEmpty() || normalized.length() > MAX_NAME_LENGTH) return null;

        // The slug is always "untitled" or "untitled_N", so the typed label survives only in the
        // alias.
        String slug = uniqueSlug(QUICK_ADD_SLUG_BASE, existingLocations, null);
        String alias = aliasForUniqueSlug(slug, QUICK_ADD_SLUG_BASE, normalized);
        if (alias != null && alias.length() > MAX_NAME_LENGTH) return null;
        return new ResolvedName(slug, alias);
    }

    public static void applyResolved(Location location, ResolvedName resolved) {
        location.setName(resolved.slug());
        // A null alias is passed to the setter as is.
        location.setAlias(resolved.alias());
    }

    public static String normalizeUserLabel(String rawInput) {
        if (rawInput == null) return "";
        // Inner whitespace collapses to single spaces, and case is kept.
        return rawInput.trim().replaceAll("\\s+", " ");
    }

    public static String uniqueSlug(String baseSlug, List<Location> existingLocations, String ignoreSlug) {
        Set<String> taken = new HashSet<>();
        if (existingLocations != null) {
            for (Location location : existingLocations) {
                if (location == null || location.getName() == null) continue;
                // ignoreSlug lets a renamed location keep its own slug. Matching ignores case.
                if (ignoreSlug != null && location.getName().equalsIgnoreCase(ignoreSlug)) continue;
                taken.add(location.getName().toLowerCase(Locale.ROOT));
            }
        }

        String candidate = baseSlug;
        // The comparison ignores case, but the returned slug keeps baseSlug's case.
        if (!taken.contains(candidate.toLowerCase(Locale.ROOT))) return candidate;

        // Suffixes start at 2, so the bare base counts as the first.
        for (int suffix = 2; suffix < 10_000; suffix++) {
            candidate = baseSlug + "_" + suffix;
            // Candidates only grow longer, so the first one over the limit ends the search.
            if (candidate.length() > MAX_NAME_LENGTH) break;
            if (!taken.contains(candidate.toLowerCase(Locale.ROOT))) {
                return candidate;
            }
        }
        // No free suffix within the length limit: fall back to a timestamp.
        return baseSlug + "_" + System.currentTimeMillis();
    }

    /**
     * Slug form of an already-normalized label (spaces → underscores, strip unsafe chars).
     * Does not add a numeric collision suffix (see {@link #uniqueSlug}).
     */
    static String toSlug(String normalizedLabel) {
        // Spaces become underscores first so they survive the character filter, e.g. "Über Straße"
        // becomes "uber_Strasse".
        String underscores = normalizedLabel.replace(' ', '_');
        StringBuilder sb = new StringBuilder(underscores.length());
        for (int i = 0; i < underscores.length(); i++) {
            appendSlugCharacter(sb, underscores.charAt(i));
        }
        return collapseUnderscores(sb.toString());
    }

    /**
     * Preserve the typed phrase whenever it differs, ignoring case, from the slug's display form
     * (spaces, stripped letters).
     */
    private static boolean needsAlias(String slug, String normalizedLabel) {
        // For example, "Über Straße" differs from the display form "uber Strasse", so the typed
        // phrase is kept as alias.
        return !Format.displayName(slug).equalsIgnoreCase(normalizedLabel);
    }

    private static String aliasForUniqueSlug(String slug, String slugBase, String normalizedLabel) {
        Integer suffix = numericSlugSuffix(slugBase, slug);
        // A collision suffix always yields an alias with the same number, even when the base alone
        // needed none.
        if (suffix != null && suffix >= 2) {
            return normalizedLabel + " " + suffix;
        }
        return needsAlias(slug, normalizedLabel) ? normalizedLabel : null;
    }

    /**
     * Trailing numeric suffix from {@link #uniqueSlug} collision resolution (e.g. {@code Home_2} → {@code 2}).
     */
    private static Integer numericSlugSuffix(String baseSlug, String slug) {
        if (slug == null || baseSlug == null || slug.length() <= baseSlug.length()) return null;
        // The prefix match ignores case, like uniqueSlug.
        if (!slug.regionMatches(true, 0, baseSlug, 0, baseSlug.length())) return null;
        if (slug.charAt(baseSlug.length()) != '_') return null;
        String suffix = slug.substring(baseSlug.length() + 1);
        try {
            // A timestamp suffix from uniqueSlug overflows int, so it gives null and no numbered
            // alias.
            return Integer.parseInt(suffix);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static void appendSlugCharacter(StringBuilder sb, char c) {
        if (c == '_' || c == '.' || c == '-') {
            sb.append(c);
            return;
        }
        // Only ASCII letters pass here. Other letters go through mapTransliteration or are
        // dropped.
        if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            sb.append(c);
            return;
        }
        String transliterated = mapTransliteration(c);
        if (transliterated != null) sb.append(transliterated);
    }

    private static String mapTransliteration(char c) {
        return switch (c) {
            case 'À', 'Á', 'Â', 'à', 'á', 'â' -> "a";
            case 'Ä', 'ä' -> "a";
            case 'Å', 'å' -> "a";
            // Only Æ maps to upper case. Every other mapped letter comes out lower case.
            case 'Æ' -> "AE";
            case 'æ' -> "ae";
            case 'Ç', 'ç' -> "c";
            case 'È', 'É', 'Ê', 'è', 'é', 'ê' -> "e";
            case 'Ñ', 'ñ' -> "n";
            case 'Ö', 'ö' -> "o";
            case 'Ø', 'ø' -> "o";
            case 'Ù', 'Ú', 'Û', 'Ü', 'ù', 'ú', 'û', 'ü' -> "u";
            case 'ß' -> "ss";
            default -> null; // all other characters are dropped
        };
    }

    private static String collapseUnderscores(String s) {
        if (s == null || s.isEmpty()) return "";
        // For example, "_a__b_" becomes "a_b". Only underscores are trimmed from the ends, not
        // dots or hyphens.
        String collapsed = s.replaceAll("_+", "_");
        while (collapsed.startsWith("_")) {
            collapsed = collapsed.substring(1);
        }
        while (collapsed.endsWith("_")) {
            collapsed = collapsed.substring(0, collapsed.length() - 1);
        }
        return collapsed;
    }

    /** Letters, digits, {@code .}, {@code _} and {@code -}, at most {@link #MAX_NAME_LENGTH} characters. */
    public static boolean isValidCommandSlug(String name) {
        if (name == null || name.isBlank() || name.length() > MAX_NAME_LENGTH) return false;
        // This is the same character set appendSlugCharacter keeps, so a toSlug result fails here
        // only by being empty or too long.
        return name.matches("[a-zA-Z0-9._\\-]+");
    }
}
