/*
 * Holds a fixed table from lowercase names to single symbol characters, filled once in the static
 * block. forEach keeps the insertion order of that table. charFor looks up a name, falls back to
 * another name in the table, and finally falls back to the "flag" symbol.
 */
package dev.renvalor.commons.chat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class Symbol {
    private Symbol() {}

    /**
     * The LinkedHashMap preserves insertion order, and the map is written only in the static
     * initializer.
     */
    private static final Map<String, String> REGISTRY = new LinkedHashMap<>();

    static {
        REGISTRY.put("alembic", "⚗");
        REGISTRY.put("anchor", "⚓");
        REGISTRY.put("axe", "🪓");
        REGISTRY.put("bell", "🔔");
        REGISTRY.put("bow", "🏹");
        REGISTRY.put("bucket", "🪣");
        REGISTRY.put("cancel", "❌");
        REGISTRY.put("checkmark", "✔");
        REGISTRY.put("circle", "●");
        REGISTRY.put("cross", "✘");
        REGISTRY.put("diamond", "◆");
        REGISTRY.put("fishing_rod", "🎣");
        REGISTRY.put("flag", "⚑");
        REGISTRY.put("food", "🍖");
        REGISTRY.put("heart", "❤");
        REGISTRY.put("hourglass", "⏳");
        REGISTRY.put("lightning", "⚡");
        REGISTRY.put("pick", "⛏");
        REGISTRY.put("potion", "🧪");
        REGISTRY.put("shears", "✂");
        REGISTRY.put("shield", "🛡");
        REGISTRY.put("skull", "☠");
        REGISTRY.put("snowman", "☃");
        REGISTRY.put("square", "■");
        REGISTRY.put("star_left", "⯪");
        REGISTRY.put("star_right", "⯫");
        REGISTRY.put("star", "⭐");
        REGISTRY.put("sword", "🗡");
        REGISTRY.put("triangle", "▲");
        REGISTRY.put("trident", "🔱");
    }

    /**
     * Name matching is case-sensitive. The fallback is a registry key, not a character, so
     * charFor("unknown", "star") returns the star symbol. If the fallback is null or also unknown,
     * the "flag" entry is used.
     */
    public static String charFor(String name, String fallback) {
        if (name != null && REGISTRY.containsKey(name)) {
            return REGISTRY.get(name);
        }
        String resolvedFallback = fallback != null ? fallback : "flag";
        return REGISTRY.getOrDefault(resolvedFallback, REGISTRY.get("flag"));
    }

    public static String charFor(String name) {
        return charFor(name, "flag");
    }

    public static boolean containsKey(String name) {
        return name != null && REGISTRY.containsKey(name);
    }

    /**
     * Visits each name and symbol pair in the order listed above.
     */
    public static void forEach(BiConsumer<String, String> consumer) {
        REGISTRY.forEach(consumer);
    }
}
