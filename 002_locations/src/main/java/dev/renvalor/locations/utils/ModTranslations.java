/*
 * Routes every translation lookup through one `ModLang` bound to the mod id and class, so
 * formatting, raw pattern lookup and cache clearing all share the same state.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.i18n.ModLang;
import dev.renvalor.locations.LocationsMod;

import net.minecraft.server.packs.resources.ResourceManager;

public final class ModTranslations {
    private static final ModLang LANG = ModLang.forMod(LocationsMod.MOD_ID, LocationsMod.class);

    private ModTranslations() {}

    /**
     * Every later `format` and `pattern` call goes through the same `LANG`, so clearing affects
     * both.
     */
    public static void clearCache() {
        LANG.clearCache();
    }

    public static String format(
            ResourceManager resourceManager,
            String languageCode,
            String key,
            String fallbackPattern,
            Object... args
    ) {
        return LANG.format(resourceManager, languageCode, key, fallbackPattern, args);
    }

    /**
     * Package-private, and it returns the unformatted pattern, or `fallback` when there is no
     * entry, rather than substituting arguments.
     */
    static String pattern(
            ResourceManager resourceManager,
            String languageCode,
            String key,
            String fallback
    ) {
        return LANG.pattern(resourceManager, languageCode, key, fallback);
    }
}
