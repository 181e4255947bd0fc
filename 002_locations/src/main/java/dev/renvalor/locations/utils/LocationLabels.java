/*
 * Picks the text shown for a location: a non-blank alias wins, otherwise Format.displayName turns
 * the stored slug into display form.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.locations.data.Location;

public final class LocationLabels {
    private LocationLabels() {}

    /** Alias when set, otherwise the slug as a display name. */
    public static String display(Location location) {
        if (location == null) return "";
        return display(location.getName(), location.getAlias());
    }

    public static String display(String slug, String alias) {
        // A blank alias counts as unset.
        if (alias != null && !alias.isBlank()) return alias;
        return Format.displayName(slug);
    }
}
