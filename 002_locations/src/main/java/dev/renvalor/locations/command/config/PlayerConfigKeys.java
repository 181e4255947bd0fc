/*
 * Checks and tab-suggests values for per-player config properties, where players type short names
 * that KEY_MAP turns into the full property names every branch compares against. suggestValues and
 * validateValue test the same properties, mostly in the same order, and any property that no
 * branch matches is treated as a color. validateValue returns null for an accepted value, or else
 * the error message to show. Callers that pass no ServerConfig get only the fixed ranges; with
 * one, a player value also cannot go above the world default. Every integer check accepts -1
 * whatever its bounds.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.chat.Color;
import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class PlayerConfigKeys {
  /**
   * Shares ConfigKeys.PLAYER_KEY_MAP: keys are the short names shown to players, values the full
   * names used by the checks below.
   */
  public static final Map<String, String> KEY_MAP = ConfigKeys.PLAYER_KEY_MAP;

  private PlayerConfigKeys() {
  }

  public static void suggestNames(SuggestionsBuilder builder) {
    KEY_MAP.keySet().forEach(builder::suggest);
  }

  public static void suggestValues(String shortProp, SuggestionsBuilder builder) {
    String fullProp = KEY_MAP.get(shortProp);
    // A short name that is not in the map adds no suggestions and raises no error.
    if (fullProp == null) {
      return;
    }
    // Symbol keys are tested first; the final else offers named colors for every property not
    // matched before it.
    if (isSymbolOption(fullProp)) {
      Symbol.forEach((name, character) -> builder.suggest(name, Component.literal(character)));
    } else if ("deathRetention".equals(fullProp) || "respawnRetention".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("0");
      builder.suggest("1");
      builder.suggest("3");
      builder.suggest("5");
      builder.suggest("10");
    } else if ("arrivalDistance".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("16");
      builder.suggest("32");
      builder.suggest("64");
    } else if ("foundDistance".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("1");
      builder.suggest("2");
      builder.suggest("3");
      builder.suggest("5");
      builder.suggest("10");
    } else if ("biomeDistance".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("0");
      builder.suggest("8");
      builder.suggest("16");
      builder.suggest("32");
    } else if ("announcementCooldown".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("0");
      builder.suggest("10");
      builder.suggest("30");
      builder.suggest("60");
      builder.suggest("120");
    } else if ("maxBiomeDistance".equals(fullProp)) {
      builder.suggest("-1");
      builder.suggest("128");
      builder.suggest("256");
      builder.suggest("512");
      builder.suggest("1024");
      builder.suggest("2048");
    } else if ("distanceMode".equals(fullProp)) {
      suggestDistanceMode(builder);
    } else if ("autoDecline".equals(fullProp) ||
        "guideOnDeath".equals(fullProp) ||
        "receiveAnnouncements".equals(fullProp) ||
        "migrationPrompt".equals(fullProp) ||
        "debug".equals(fullProp)) {
      builder.suggest("true");
      builder.suggest("false");
    } else if (ConfigKeys.FEATURE_COLOR.contains(fullProp)) {
      Format.suggestFeatureColorNames(builder);
    } else {
      Format.suggestNamedColorNames(builder);
    }
  }

  @Nullable
  public static String validateValue(String fullProp, String value) {
    // Passes fullProp as the short name as well, and passes no ServerConfig, so world-limit checks
    // are skipped.
    return validateValue(null, fullProp, fullProp, value);
  }

  @Nullable
  public static String validateValue(@Nullable ServerConfig serverConfig, String shortProp, String fullProp, String value) {
    return validateValue(serverConfig, null, shortProp, fullProp, value);
  }

  /**
   * The first matching property decides the result; a null server is still passed on to
   * BiomeSearchHorizon.validationMax.
   */
  @Nullable
  public static String validateValue(@Nullable ServerConfig serverConfig, @Nullable MinecraftServer server, String shortProp, String fullProp, String value) {
    if ("autoDecline".equals(fullProp) ||
        "guideOnDeath".equals(fullProp) ||
        "receiveAnnouncements".equals(fullProp) ||
        "migrationPrompt".equals(fullProp) ||
        "debug".equals(fullProp)) {
      if (!"true".equals(value) && !"false".equals(value)) {
        return "Value must be 'true' or 'false'.";
      }
      return null;
    }
    if ("arrivalDistance".equals(fullProp)) {
      return validateIntRange(value, -1, 128);
    }
    if ("foundDistance".equals(fullProp)) {
      return validateIntRange(value, -1, 64);
    }
    if ("biomeDistance".equals(fullProp)) {
      return validateIntRange(value, -1, 128);
    }
    if ("announcementCooldown".equals(fullProp)) {
      return validateIntRange(value, -1, 600);
    }
    if ("maxBiomeDistance".equals(fullProp)) {
      int validationMax = BiomeSearchHorizon.validationMax(server);
      // With no world config, MIN_CONFIG is both the real floor and the lower bound named in the
      // message; -1 still passes.
      if (serverConfig == null) {
        return validateIntRange(value, BiomeSearchHorizon.MIN_CONFIG, validationMax);
      }
      // The message names -1 as the lower bound, while parsedMin keeps MIN_CONFIG as the floor for
      // every other value.
      String rangeError = validateIntRange(value, -1, validationMax, BiomeSearchHorizon.MIN_CONFIG);
      if (rangeError != null) {
        return rangeError;
      }
      if ("-1".equals(value)) {
        return null;
      }
      // Cannot throw here, because validateIntRange already parsed the same text.
      int parsed = Integer.parseInt(value);
      int worldMax = serverConfig.defaults.maxBiomeDistance;
      // Example: with a world value of 512, "1024" returns "<shortProp> cannot be set higher than
      // world config: 512."
      if (parsed > worldMax) {
        return shortProp + " cannot be set higher than world config: " + worldMax + ".";
      }
      return null;
    }
    if ("deathRetention".equals(fullProp) || "respawnRetention".equals(fullProp)) {
      String rangeError = validateIntRange(value, -1, 128);
      if (rangeError != null) {
        return rangeError;
      }
      if (serverConfig == null) {
        return null;
      }
      int parsed = Integer.parseInt(value);
      // Only -1 gets here as a negative, since the range check rejected anything below it, so it
      // skips the world cap.
      if (parsed < 0) {
        return null;
      }
      // Each retention key is compared with its own world default.
      int worldMax = "deathRetention".equals(fullProp) ? serverConfig.defaults.deathRetention : serverConfig.defaults.respawnRetention;
      if (parsed > worldMax) {
        return shortProp + " cannot be set higher than world config: " + worldMax + ".";
      }
      return null;
    }
    if ("distanceMode".equals(fullProp)) {
      // Whether a mode is accepted is up to DistanceText.isValidMode; the message text is fixed.
      return DistanceText.isValidMode(value) ? null : "Value must be one of: compass, relative, simple.";
    }
    if (isSymbolOption(fullProp)) {
      return Symbol.containsKey(value) ? null : "Unknown symbol '" + value + "'. Use tab-complete to see options.";
    }
    if (ConfigKeys.FEATURE_COLOR.contains(fullProp) && Color.isRandomSlug(value)) {
      return null;
    }
    // Every property that reached this line is treated as a named color.
    return Format.colorByName(value) != null ? null : "Unknown color '" + value + "'.";
  }

  public static void suggestDistanceMode(SuggestionsBuilder builder) {
    for (String mode : DistanceText.modes()) {
      builder.suggest(mode);
    }
  }

  public static boolean isSymbolOption(String fullProp) {
    return "symbol".equals(fullProp) ||
        "deathSymbol".equals(fullProp) ||
        "respawnSymbol".equals(fullProp);
  }

  @Nullable
  private static String validateIntRange(String value, int min, int max) {
    // Without a separate floor, min is both shown in the message and enforced.
    return validateIntRange(value, min, max, min);
  }

  @Nullable
  private static String validateIntRange(String value, int min, int max, int parsedMin) {
    int parsed;
    try {
      parsed = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return "Value must be an integer between " + min + " and " + max + ".";
    }
    // Tested before the floor, so -1 passes even when parsedMin is greater than -1.
    if (parsed == -1) {
      return null;
    }
    if (parsed < parsedMin || parsed > max) {
      return "Value must be an integer between " + min + " and " + max + ".";
    }
    return null;
  }
}
