/*
 * Maps world property names to ServerConfig fields for suggesting, reading, validating and writing
 * them as strings. Boolean switches live directly on ServerConfig, while numeric, mode, colour and
 * symbol settings live in its Defaults block, which may be null until a write creates it.
 * applyValue always runs validateValue first, so the parsing it does afterwards only ever sees
 * text the validators accepted. The groups of property names (boolean, colour, feature colour,
 * symbol) come from ConfigKeys and drive which branch each method takes.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.chat.Color;
import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.config.Defaults;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class WorldConfigKeys {
    private WorldConfigKeys() {
    }

    public static void suggestProperties(SuggestionsBuilder builder) {
        // Suggestion order follows ConfigKeys.WORLD_PROPERTIES.
        ConfigKeys.WORLD_PROPERTIES.forEach(builder::suggest);
    }

    public static void suggestValues(String prop, SuggestionsBuilder builder) {
        if (ConfigKeys.WORLD_BOOLEAN.contains(prop)) {
            builder.suggest("true");
            builder.suggest("false");
            return;
        }
        if (ConfigKeys.DEFAULTS_SYMBOL.contains(prop)) {
            // Each symbol is suggested by name, with its code shown as the tooltip.
            Symbol.forEach((name, code) -> builder.suggest(name, Component.literal(code)));
            return;
        }
        if ("distanceMode".equals(prop)) {
            PlayerConfigKeys.suggestDistanceMode(builder);
            return;
        }
        // These numbers are only hints; validateValue accepts any integer in the property's range,
        // for example 0 to 128 for the retention counts.
        if ("deathRetention".equals(prop) || "respawnRetention".equals(prop)) {
            builder.suggest("0");
            builder.suggest("1");
            builder.suggest("3");
            builder.suggest("5");
            builder.suggest("10");
            return;
        }
        if ("arrivalDistance".equals(prop)) {
            builder.suggest("0");
            builder.suggest("16");
            builder.suggest("32");
            builder.suggest("64");
            builder.suggest("128");
            return;
        }
        if ("foundDistance".equals(prop)) {
            builder.suggest("1");
            builder.suggest("2");
            builder.suggest("3");
            builder.suggest("5");
            builder.suggest("10");
            builder.suggest("64");
            return;
        }
        if ("biomeDistance".equals(prop)) {
            builder.suggest("0");
            builder.suggest("8");
            builder.suggest("16");
            builder.suggest("32");
            builder.suggest("64");
            return;
        }
        if ("maxBiomeDistance".equals(prop)) {
            builder.suggest("128");
            builder.suggest("256");
            builder.suggest("512");
            builder.suggest("1024");
            builder.suggest("2048");
            return;
        }
        if ("announcementCooldown".equals(prop)) {
            builder.suggest("0");
            builder.suggest("10");
            builder.suggest("30");
            builder.suggest("60");
            return;
        }
        // A property that matches none of the branches above and is not a default colour gets no
        // suggestions.
        boolean isDefaultColor = ConfigKeys.DEFAULTS_COLOR.contains(prop);
        if (isDefaultColor) {
            Format.suggestConfigColorNames(prop, builder);
        }
    }

    /**
     * Order comes from the list layout for the world scope, so listings and this iteration agree.
     */
    public static Iterable<String> properties() {
        return ConfigListLayout.propertyOrder(ConfigListLayout.Scope.WORLD);
    }

    public static boolean isKnownProperty(String prop) {
        return ConfigKeys.isWorldProperty(prop);
    }

    /**
     * Boolean flags are read straight from cfg and never depend on the defaults block; every other
     * key yields null when that block is absent or when the name is unknown.
     */
    public static @Nullable String getValue(ServerConfig cfg, String prop) {
        if (ConfigKeys.WORLD_BOOLEAN.contains(prop)) {
            return switch (prop) {
                case "allowPublic" -> String.valueOf(cfg.allowPublic);
                case "allowGuiding" -> String.valueOf(cfg.allowGuiding);
                case "allowBiomes" -> String.valueOf(cfg.allowBiomes);
                case "allowTracking" -> String.valueOf(cfg.allowTracking);
                case "allowAnnouncement" -> String.valueOf(cfg.allowAnnouncement);
                case "allowSharing" -> String.valueOf(cfg.allowSharing);
                case "allowTeleport" -> String.valueOf(cfg.allowTeleport);
                case "allowMigration" -> String.valueOf(cfg.allowMigration);
                case "debug" -> String.valueOf(cfg.debug);
                default -> null;
            };
        }
        Defaults defaults = cfg.defaults;
        if (defaults == null) {
            return null;
        }
        return switch (prop) {
            case "deathRetention" -> String.valueOf(defaults.deathRetention);
            case "respawnRetention" -> String.valueOf(defaults.respawnRetention);
            case "arrivalDistance" -> String.valueOf(defaults.arrivalDistance);
            case "foundDistance" -> String.valueOf(defaults.foundDistance);
            case "biomeDistance" -> String.valueOf(defaults.biomeDistance);
            case "maxBiomeDistance" -> String.valueOf(defaults.maxBiomeDistance);
            case "maxWaypointsPerDimension" -> String.valueOf(defaults.maxWaypointsPerDimension);
            case "announcementCooldown" -> String.valueOf(defaults.announcementCooldown);
            case "distanceMode" -> defaults.distanceMode;
            case "locationColor" -> defaults.locationColor;
            case "mobColor" -> defaults.mobColor;
            case "biomeColor" -> defaults.biomeColor;
            case "waypointColor" -> defaults.waypointColor;
            case "textColor" -> defaults.textColor;
            case "successColor" -> defaults.successColor;
            case "failureColor" -> defaults.failureColor;
            case "accentColor" -> defaults.accentColor;
            case "linkColor" -> defaults.linkColor;
            case "headingColor" -> defaults.headingColor;
            case "symbol" -> defaults.symbol;
            case "deathSymbol" -> defaults.deathSymbol;
            case "respawnSymbol" -> defaults.respawnSymbol;
            default -> null;
        };
    }

    /**
     * Without a server, the upper bound for maxBiomeDistance comes from
     * BiomeSearchHorizon.validationMax(null).
     */
    public static @Nullable String validateValue(String prop, String rawValue) {
        return validateValue(null, prop, rawValue);
    }

    public static @Nullable String validateValue(@Nullable MinecraftServer server, String prop, String rawValue) {
        // Unknown names produce no error here; callers must check isKnownProperty themselves, and
        // applyValue rejects them later through its default branch.
        if (!isKnownProperty(prop)) {
            return null;
        }
        if (ConfigKeys.WORLD_BOOLEAN.contains(prop)) {
            // Only the exact lowercase words pass, so "TRUE" is rejected here even though
            // Boolean.parseBoolean would read it as true.
            if ("true".equals(rawValue) || "false".equals(rawValue)) {
                return null;
            }
            return "Value must be 'true' or 'false'.";
        }
        if ("distanceMode".equals(prop)) {
            return DistanceText.isValidMode(rawValue) ? null : "Value must be one of: compass, relative, simple.";
        }
        if ("deathRetention".equals(prop) || "respawnRetention".equals(prop)) {
            // For example "5" passes, while "129" and "-1" fall outside 0 to 128 and return the
            // range message.
            return validateIntRange(rawValue, 0, 128);
        }
        if ("arrivalDistance".equals(prop)) {
            return validateIntRange(rawValue, 0, 128);
        }
        if ("foundDistance".equals(prop)) {
            return validateIntRange(rawValue, 1, 64);
        }
        if ("biomeDistance".equals(prop)) {
            return validateIntRange(rawValue, 0, 128);
        }
        if ("maxBiomeDistance".equals(prop)) {
            // The lower bound is fixed, but the upper bound depends on the server passed in, so
            // the same value can pass on one server and fail on another.
            return validateIntRange(rawValue, BiomeSearchHorizon.MIN_CONFIG, BiomeSearchHorizon.validationMax(server));
        }
        if ("maxWaypointsPerDimension".equals(prop)) {
            return validateIntRange(rawValue, 1, 128);
        }
        if ("announcementCooldown".equals(prop)) {
            return validateIntRange(rawValue, 0, 600);
        }
        boolean isDefaultColor = ConfigKeys.DEFAULTS_COLOR.contains(prop);
        if (isDefaultColor) {
            // The random choice is allowed only for feature colours; interface colours such as
            // textColor must name a real colour.
            if (ConfigKeys.FEATURE_COLOR.contains(prop) && Color.isRandomSlug(rawValue)) {
                return null;
            }
            return Format.colorByName(rawValue) != null ? null : "Unknown color '" + rawValue + "'.";
        }
        if (ConfigKeys.DEFAULTS_SYMBOL.contains(prop)) {
            return Symbol.containsKey(rawValue) ? null : "Unknown symbol '" + rawValue + "'. Use tab-complete to see options.";
        }
        // Any known property not handled above is accepted without checks.
        return null;
    }

    public static @Nullable String applyValue(ServerConfig cfg, String prop, String rawValue) {
        return applyValue(null, cfg, prop, rawValue);
    }

    public static @Nullable String applyValue(@Nullable MinecraftServer server, ServerConfig cfg, String prop, String rawValue) {
        String validationError = validateValue(server, prop, rawValue);
        if (validationError != null) {
            return validationError;
        }
        // Created lazily so numeric, colour and symbol writes have somewhere to go; this also
        // happens for boolean properties, which do not use it.
        if (cfg.defaults == null) {
            cfg.defaults = new Defaults();
        }
        switch (prop) {
            case "allowPublic" -> cfg.allowPublic = Boolean.parseBoolean(rawValue);
            case "allowGuiding" -> cfg.allowGuiding = Boolean.parseBoolean(rawValue);
            case "allowBiomes" -> cfg.allowBiomes = Boolean.parseBoolean(rawValue);
            case "allowTracking" -> cfg.allowTracking = Boolean.parseBoolean(rawValue);
            case "allowAnnouncement" -> cfg.allowAnnouncement = Boolean.parseBoolean(rawValue);
            case "allowSharing" -> cfg.allowSharing = Boolean.parseBoolean(rawValue);
            case "allowTeleport" -> cfg.allowTeleport = Boolean.parseBoolean(rawValue);
            case "allowMigration" -> cfg.allowMigration = Boolean.parseBoolean(rawValue);
            case "debug" -> cfg.debug = Boolean.parseBoolean(rawValue);
            // parseInt cannot throw here because validateIntRange already parsed the same text
            // successfully.
            case "deathRetention" -> cfg.defaults.deathRetention = Integer.parseInt(rawValue);
            case "respawnRetention" -> cfg.defaults.respawnRetention = Integer.parseInt(rawValue);
            case "arrivalDistance" -> cfg.defaults.arrivalDistance = Integer.parseInt(rawValue);
            case "foundDistance" -> cfg.defaults.foundDistance = Integer.parseInt(rawValue);
            case "biomeDistance" -> cfg.defaults.biomeDistance = Integer.parseInt(rawValue);
            case "maxBiomeDistance" -> cfg.defaults.maxBiomeDistance = Integer.parseInt(rawValue);
            case "maxWaypointsPerDimension" -> cfg.defaults.maxWaypointsPerDimension = Integer.parseInt(rawValue);
            case "announcementCooldown" -> cfg.defaults.announcementCooldown = Integer.parseInt(rawValue);
            // The mode is stored in the form DistanceText.normalizeMode returns rather than
            // exactly as typed.
            case "distanceMode" -> cfg.defaults.distanceMode = DistanceText.normalizeMode(rawValue);
            case "locationColor", "mobColor", "biomeColor", "waypointColor",
                    "textColor", "successColor", "failureColor", "accentColor",
                    "linkColor", "headingColor" -> {
                boolean isFeatureColorKey = ConfigKeys.FEATURE_COLOR.contains(prop);
                // Any spelling that Color.isRandomSlug accepts is stored as the single value
                // "random".
                if (isFeatureColorKey && Color.isRandomSlug(rawValue)) {
                    applyColor(cfg.defaults, prop, "random");
                    break;
                }
                ChatFormatting color = Format.colorByName(rawValue);
                if (color == null) {
                    return "Unknown color '" + rawValue + "'.";
                }
                // The stored string is the name Format.colorName gives the resolved colour, not
                // the raw input, so later reads see one form of each colour.
                String name = Format.colorName(color);
                if (name == null) {
                    return "Unknown color '" + rawValue + "'.";
                }
                applyColor(cfg.defaults, prop, name);
            }
            // Symbols are stored exactly as typed, which validateValue has already checked against
            // Symbol.containsKey.
            case "symbol", "deathSymbol", "respawnSymbol" -> applySymbol(cfg.defaults, prop, rawValue);
            // Reached for a name that passed validation without a case here, which includes any
            // name isKnownProperty rejects.
            default -> {
                return "Unknown property.";
            }
        }
        return null;
    }

    /**
     * Assigns the resolved name to the field that matches prop; a name that is not a colour
     * property leaves defaults unchanged.
     */
    private static void applyColor(Defaults defaults, String prop, String name) {
        switch (prop) {
            case "locationColor" -> defaults.locationColor = name;
            case "mobColor" -> defaults.mobColor = name;
            case "biomeColor" -> defaults.biomeColor = name;
            case "waypointColor" -> defaults.waypointColor = name;
            case "textColor" -> defaults.textColor = name;
            case "successColor" -> defaults.successColor = name;
            case "failureColor" -> defaults.failureColor = name;
            case "accentColor" -> defaults.accentColor = name;
            case "linkColor" -> defaults.linkColor = name;
            case "headingColor" -> defaults.headingColor = name;
            default -> {
            }
        }
    }

    /**
     * Assigns the symbol name to the field that matches prop; any other name is ignored.
     */
    private static void applySymbol(Defaults defaults, String prop, String symbolName) {
        switch (prop) {
            case "symbol" -> defaults.symbol = symbolName;
            case "deathSymbol" -> defaults.deathSymbol = symbolName;
            case "respawnSymbol" -> defaults.respawnSymbol = symbolName;
            default -> {
            }
        }
    }

    /**
     * Both bounds are inclusive: with 1 to 64, "64" passes and "65" fails. Empty text, non-digits
     * and numbers too large for an int all throw NumberFormatException and return the same range
     * message as an out-of-range value.
     */
    private static @Nullable String validateIntRange(String value, int min, int max) {
        int parsed;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return "Value must be an integer between " + min + " and " + max + ".";
        }
        if (parsed < min || parsed > max) {
            return "Value must be an integer between " + min + " and " + max + ".";
        }
        return null;
    }

}
