/*
 * Defines the four announcement mode strings (none, chat, actionbar and title) and wraps them in a
 * StringOptionSet that lists, validates and normalizes user-supplied values. Both announcement
 * managers use these constants to choose how a location is announced.
 */
package dev.renvalor.locations.announcement;

import dev.renvalor.commons.util.StringOptionSet;

import java.util.List;

/**
 * Canonical announcement delivery mode names.
 */
public final class AnnouncementMode {
    public static final String NONE = "none";
    public static final String CHAT = "chat";
    public static final String ACTIONBAR = "actionbar";
    public static final String TITLE = "title";

    private static final StringOptionSet VALUES = StringOptionSet.of(
        NONE,
        NONE,
        CHAT,
        ACTIONBAR,
        TITLE
    );

    private AnnouncementMode() {
    }

    public static List<String> values() {
        return VALUES.values();
    }

    /**
     * Returns the announcement modes users can configure: chat, action bar, title, or none.
     */
    public static List<String> editableValues() {
        return VALUES.values();
    }

    public static boolean isValid(String value) {
        return VALUES.isValid(value);
    }

    public static String normalize(String value) {
        return VALUES.normalizeOrDefault(value);
    }

    /**
     * The comparison uses the normalized mode rather than the raw string. Both managers call this
     * to skip a location before doing any position or distance work.
     */
    public static boolean isEnabled(String mode) {
        return !NONE.equals(normalize(mode));
    }
}
