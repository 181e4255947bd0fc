/*
 * Builds the display alias for death locations. When the player's server is found, the alias is
 * translated into the language the player's client reports. Otherwise it falls back to the fixed
 * English text "Death @ <timestamp>".
 */
package dev.renvalor.locations.automatic;

import dev.renvalor.locations.utils.ModTranslations;
import dev.renvalor.locations.utils.PlayerUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Client-aware label construction for automatically recorded locations.
 */
public final class AutomaticLabels {
    /**
     * Seconds precision on a 24-hour clock; client-side capture reuses this pattern and the key
     * below, so both sides stamp the time the same way.
     */
    public static final DateTimeFormatter DEATH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final String DEATH_ALIAS_KEY = "locations.automatic.death_alias";

    private AutomaticLabels() {
    }

    public static String deathAlias(ServerPlayer player, LocalDateTime capturedAt) {
        MinecraftServer server = PlayerUtil.serverOf(player);
        if (server == null) {
            return fallbackDeathAlias(capturedAt);
        }
        // The language comes from the player's own client settings, so each player can get their
        // alias in a different language.
        String languageCode = player.clientInformation().language();
        return translate(server.getResourceManager(), languageCode, capturedAt);
    }

    static String translate(ResourceManager resourceManager, String languageCode, LocalDateTime capturedAt) {
        // The English pattern is handed over together with the key, and the formatted capture time
        // is the only argument for the translation's placeholder.
        return ModTranslations.format(
                resourceManager,
                languageCode,
                DEATH_ALIAS_KEY,
                "Death @ %s",
                capturedAt.format(DEATH_TIME)
        );
    }

    static String fallbackDeathAlias(LocalDateTime capturedAt) {
        return String.format(Locale.ROOT, "Death @ %s", capturedAt.format(DEATH_TIME));
    }
}
