/*
 * Collects the chat and naming helpers used by the locations code. It converts location names
 * between stored and displayed forms, forwards color lookups and message styling to the shared
 * Color and Text helpers, and builds key/value rows and clickable chat components. For config
 * color resolution, the random-color blacklist from Defaults goes through
 * normalizeOmitRandomColors before Color sees it. On dedicated servers, translatable feedback is
 * resolved to literal text in the player's client language (or en_us), with English patterns from
 * englishFallback or commandLabelPatternFallback passed as fallbacks. Every member is static and
 * no state is kept.
 */
package dev.renvalor.locations.utils;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.chat.Color;
import dev.renvalor.commons.chat.Text;
import dev.renvalor.commons.i18n.ModLang;
import dev.renvalor.locations.config.Defaults;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class Format {
    /**
     * Trims the input and replaces each run of whitespace with one underscore, e.g. "  My   Home "
     * becomes "My_Home"; null yields an empty string.
     */
    public static String storeName(String input) {
        if (input == null) return "";
        return input.trim().replaceAll("\\s+", "_");
    }

    /**
     * Turns every underscore into a space without changing case, so "My_Home" displays as "My
     * Home"; null gives an empty string.
     */
    public static String displayName(String stored) {
        if (stored == null) return "";
        return stored.replace('_', ' ');
    }

    /**
     * The color methods from here through colorNames forward their arguments unchanged to Color.
     */
    public static ChatFormatting resolveColor(String colorName) {
        return Color.resolveColor(colorName);
    }

    public static ChatFormatting colorByName(String colorName) {
        return Color.colorByName(colorName);
    }

    public static boolean isColor(ChatFormatting formatting) {
        return Color.isColor(formatting);
    }

    public static String colorName(ChatFormatting formatting) {
        return Color.colorName(formatting);
    }

    public static Integer colorValue(ChatFormatting formatting) {
        return Color.colorValue(formatting);
    }

    public static int colorValueOrDefault(ChatFormatting formatting, int fallback) {
        return Color.colorValueOrDefault(formatting, fallback);
    }

    public static List<String> colorNames() {
        return Color.colorNames();
    }

    // ── Config color resolution ─────────────────────────────────────────────

    /**
     * Resolves explicit per-feature color vs server default.
     */
    @Nullable
    public static String resolveFeatureColorName(@Nullable String explicit, @Nullable String effectiveDefault) {
        return Color.resolveFeatureColorName(explicit, effectiveDefault);
    }

    /** Like {@link #resolveFeatureColorName(String, String)} but honors the configured random-color blacklist. */
    @Nullable
    public static String resolveFeatureColorName(
            @Nullable String explicit,
            @Nullable String effectiveDefault,
            @Nullable List<String> omitRandomColors) {
        // The raw blacklist is normalized first, so Color receives only canonical names with null,
        // blank, random and unknown entries removed.
        return Color.resolveFeatureColorName(explicit, effectiveDefault, normalizeOmitRandomColors(omitRandomColors));
    }

    /** Like {@link #resolveFeatureColorName(String, String, List)} but reads the blacklist from {@code defaults}. */
    @Nullable
    public static String resolveFeatureColorName(
            @Nullable String explicit,
            @Nullable String effectiveDefault,
            @Nullable Defaults defaults) {
        // A null defaults object counts as having no blacklist; the call still goes through the
        // List overload and its normalization.
        return resolveFeatureColorName(explicit, effectiveDefault,
                defaults != null ? defaults.omitRandomColors : null);
    }

    /**
     * Resolved {@link ChatFormatting} for a feature (explicit config or server default).
     */
    public static ChatFormatting resolveFeatureFormatting(@Nullable String explicit, @Nullable String effectiveDefault) {
        // Uses the two-argument Color overload, so no blacklist applies here.
        return Color.resolveFeatureFormatting(explicit, effectiveDefault);
    }

    /** Like {@link #resolveFeatureFormatting(String, String)} but honors the configured blacklist. */
    public static ChatFormatting resolveFeatureFormatting(
            @Nullable String explicit,
            @Nullable String effectiveDefault,
            @Nullable Defaults defaults) {
        return Color.resolveFeatureFormatting(explicit, effectiveDefault,
                normalizeOmitRandomColors(defaults != null ? defaults.omitRandomColors : null));
    }

    /**
     * Concrete palette slug for UI display.
     */
    @Nullable
    public static String resolveDisplayColorSlug(@Nullable String slug) {
        return Color.resolveDisplayColorSlug(slug);
    }

    /** Like {@link #resolveDisplayColorSlug(String)} but honors the configured blacklist. */
    @Nullable
    public static String resolveDisplayColorSlug(@Nullable String slug, @Nullable Defaults defaults) {
        return Color.resolveDisplayColorSlug(slug,
                normalizeOmitRandomColors(defaults != null ? defaults.omitRandomColors : null));
    }

    /**
     * Normalizes the {@code omitRandomColors} list to canonical color slugs.
     * Null, blank, random and unknown values are dropped.
     */
    public static Set<String> normalizeOmitRandomColors(@Nullable List<String> omitRandomColors) {
        // Null or empty input returns an immutable empty set without iterating.
        if (omitRandomColors == null || omitRandomColors.isEmpty()) return Set.of();
        // Entries that map to the same formatting collapse into one canonical name here.
        Set<String> normalized = new LinkedHashSet<>();
        for (String slug : omitRandomColors) {
            if (slug == null || slug.isBlank() || Color.isRandomSlug(slug)) continue;
            // Going from slug to ChatFormatting and back to its name rewrites accepted spellings
            // to the canonical name; a null from either step drops the entry.
            ChatFormatting formatting = Color.colorByName(slug);
            if (formatting == null) continue;
            String canonical = Color.colorName(formatting);
            if (canonical != null) normalized.add(canonical);
        }
        // Returns an unmodifiable copy; Set.copyOf guarantees no iteration order, so the
        // first-seen order of the linked set does not reach callers.
        return normalized.isEmpty() ? Set.of() : Set.copyOf(normalized);
    }

    public static void suggestFeatureColorNames(SuggestionsBuilder builder) {
        // builder::suggest is the callback, so each name Color offers becomes a Brigadier
        // suggestion.
        Color.addFeatureColorSuggestions(builder::suggest);
    }

    public static void suggestNamedColorNames(SuggestionsBuilder builder) {
        Color.addNamedColorSuggestions(builder::suggest);
    }

    public static void suggestConfigColorNames(String property, SuggestionsBuilder builder) {
        // Feature-color properties get the feature suggestion list; every other property gets the
        // named-color list.
        if (Color.isFeatureColorKey(property)) {
            suggestFeatureColorNames(builder);
        } else {
            suggestNamedColorNames(builder);
        }
    }

    public static String normalizeConfigColorValue(String property, String value) {
        // For feature-color keys, any random slug is stored as the literal "random". Otherwise a
        // recognized color is rewritten to its canonical name, and an unrecognized value is
        // returned unchanged rather than rejected.
        if (Color.isFeatureColorKey(property) && Color.isRandomSlug(value)) return "random";
        ChatFormatting formatting = colorByName(value);
        return formatting != null ? colorName(formatting) : value;
    }

    // ── Chat line helpers ───────────────────────────────────────────────────

    public static MutableComponent kv(String key, String value, ChatFormatting keyFmt, ChatFormatting valFmt) {
        // Builds an indented "  key: value" row with separate key and value formatting; a null
        // value renders as empty text.
        return Component.literal("  " + key + ": ").withStyle(keyFmt)
                .append(Component.literal(value != null ? value : "").withStyle(valFmt));
    }

    /** Key/value row with the color name shown in its own color. */
    public static MutableComponent kvColor(String key, String colorName, ChatFormatting keyFmt) {
        // The label falls back to "none" for a null color, but the value's style still comes from
        // resolveColor with the original null.
        String name = colorName != null ? colorName : "none";
        return Component.literal("  " + key + ": ").withStyle(keyFmt)
                .append(Component.literal(name).withStyle(resolveColor(colorName)));
    }

    /**
     * Color row like {@link #kvColor} followed by the server-default label in {@code inheritFmt}.
     */
    public static MutableComponent kvColorInherited(String key, String colorName, ChatFormatting keyFmt, ChatFormatting inheritFmt) {
        String name = colorName != null ? colorName : "none";
        // Same row as kvColor, with the translatable server-default label appended last in
        // inheritFmt.
        return Component.literal("  " + key + ": ").withStyle(keyFmt)
                .append(Component.literal(name).withStyle(resolveColor(colorName)))
                .append(Component.translatable("locations.label.server_default").withStyle(inheritFmt));
    }

    /** Symbol row: renders the symbol character in the key color, plus its display name. */
    public static MutableComponent kvSymbol(String key, String symbolChar, String symbolName, ChatFormatting keyFmt) {
        // Symbol and name share keyFmt, unlike kvSymbolInherited, which styles them with
        // inheritFmt.
        return Component.literal("  " + key + ": ").withStyle(keyFmt)
                .append(Component.literal(symbolChar + " " + symbolName).withStyle(keyFmt));
    }

    /** Symbol row in {@code inheritFmt}, followed by the server-default label. */
    public static MutableComponent kvSymbolInherited(String key, String symbolChar, String symbolName,
                                                     ChatFormatting keyFmt, ChatFormatting inheritFmt) {
        return Component.literal("  " + key + ": ").withStyle(keyFmt)
                .append(Component.literal(symbolChar + " " + symbolName).withStyle(inheritFmt))
                .append(Component.translatable("locations.label.server_default").withStyle(inheritFmt));
    }

    public static MutableComponent section(String heading, ChatFormatting formatting) {
        return Component.literal(heading).withStyle(formatting);
    }

    /** Heading text in {@code --- title ---} style for chat. */
    public static MutableComponent heading(String text, ChatFormatting formatting) {
        // Goes through the template overload of styled with text as the argument, e.g. "Waypoints"
        // gives "--- Waypoints ---".
        return styled(formatting, "--- %s ---", text);
    }

    public static MutableComponent heading(Component content, ChatFormatting formatting) {
        // Flattens content with getString, so its own styles and click events are lost and only
        // its plain text, resolved where this runs, takes the given formatting.
        return Component.literal("--- ").withStyle(formatting)
                .append(Component.literal(content.getString()).withStyle(formatting))
                .append(Component.literal(" ---").withStyle(formatting));
    }

    // ── Styled text primitives ────────────────────────────────────────────────

    public static MutableComponent styled(ChatFormatting formatting, Component component) {
        return Text.styled(formatting, component);
    }

    // ── Error text ────────────────────────────────────────────────────────────

    public static MutableComponent errorMessage(Component component) {
        return Text.error(component);
    }

    public static MutableComponent errorMessage(ChatFormatting formatting, Component component) {
        return Text.error(formatting, component);
    }

    // ── Success text ──────────────────────────────────────────────────────────

    public static MutableComponent successMessage(Component component) {
        return Text.success(component);
    }

    public static MutableComponent successMessage(ChatFormatting formatting, Component component) {
        return Text.success(formatting, component);
    }

    /**
     * Command / scheduler feedback — server-resolved on dedicated servers, translatable otherwise.
     */
    public static Component commandFeedback(MinecraftServer server, String key, Object... args) {
        // Passes a null player, which serverResolvedText treats as en_us.
        return commandFeedback(server, null, key, args);
    }

    public static Component commandFeedback(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        // On a dedicated server the text is resolved now into a literal in the player's language.
        // Elsewhere, including a null server, a translatable is returned for the receiving client
        // to resolve.
        if (server != null && server.isDedicatedServer()) {
            return Component.literal(serverResolvedText(server, player, key, args));
        }
        return Component.translatable(key, args);
    }

    /** Action bar payload. Dedicated servers emit {@link Component#literal} only when {@code player} is non-null. */
    public static MutableComponent serverActionBarMessage(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        // Unlike commandFeedback, a null player also keeps the translatable form, even on a
        // dedicated server.
        if (server != null && player != null && server.isDedicatedServer()) {
            return Component.literal(serverResolvedText(server, player, key, args));
        }
        return Component.translatable(key, args);
    }

    /** Action-bar frame wrapping a label — dedicated servers resolve the frame now. */
    public static MutableComponent actionBarFrame(MinecraftServer server, ServerPlayer player, String key, Component label) {
        if (server != null && player != null && server.isDedicatedServer()) {
            // The pattern is looked up in the player's client language, with the englishFallback
            // pattern passed as fallback, and ModLang.frameWithLabel inserts the label.
            String languageCode = player.clientInformation().language();
            String pattern = ModTranslations.pattern(server.getResourceManager(), languageCode, key, actionBarPatternFallback(key));
            return ModLang.frameWithLabel(pattern, label);
        }
        if (server == null) {
            // Without a server, the pattern is read from the local Language instance and filled
            // directly rather than sent as a translatable.
            String pattern = Language.getInstance().getOrDefault(key, actionBarPatternFallback(key));
            return ModLang.frameWithLabel(pattern, label);
        }
        // Reached by an integrated server, or by a dedicated one with no player; either sends a
        // translatable with the label as its argument.
        return Component.translatable(key, label);
    }

    /** Command chat line framing a label — dedicated servers resolve the frame now. */
    public static MutableComponent commandLabelFrame(MinecraftServer server, ServerPlayer player, String key, Component label) {
        if (server != null && server.isDedicatedServer()) {
            // Unlike actionBarFrame, a dedicated server resolves the frame even without a player,
            // using en_us in that case.
            String languageCode = player != null ? player.clientInformation().language() : "en_us";
            String pattern = ModTranslations.pattern(server.getResourceManager(), languageCode, key, commandLabelPatternFallback(key));
            return ModLang.frameWithLabel(pattern, label);
        }
        if (server == null) {
            String pattern = Language.getInstance().getOrDefault(key, commandLabelPatternFallback(key));
            return ModLang.frameWithLabel(pattern, label);
        }
        return Component.translatable(key, label);
    }

    /**
     * Calls englishFallback with no arguments, so the pattern comes back with its %s placeholders
     * unformatted for frameWithLabel.
     */
    static String actionBarPatternFallback(String key) {
        return englishFallback(key);
    }

    private static String commandLabelPatternFallback(String key) {
        // Only two keys have English patterns; any other key becomes its own pattern.
        return switch (key) {
            case "locations.track.started" -> "Now tracking: %s";
            case "locations.biome.started" -> "Now searching for %s";
            default -> key;
        };
    }

    /** Action bar text — server-resolved on dedicated servers. */
    public static MutableComponent serverActionBarText(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        return serverActionBarMessage(server, player, key, args);
    }

    public static String resolveActionBarPlain(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        // Calls serverResolvedText whatever the server kind, so server must be non-null because
        // its resource manager is read.
        return serverResolvedText(server, player, key, args);
    }

    static String serverResolvedText(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        // A null player resolves in en_us. The English fallback is formatted with the same args
        // before being passed to ModTranslations.format.
        String languageCode = player != null ? player.clientInformation().language() : "en_us";
        String fallback = englishFallback(key, args);
        return ModTranslations.format(server.getResourceManager(), languageCode, key, fallback, args);
    }

    private static String englishFallback(String key, Object... args) {
        // English patterns used as fallbacks; an unlisted key becomes its own pattern. For
        // example, "locations.waypoint.added" with 10, 64, -3 yields "Waypoint added at 10, 64,
        // -3".
        String pattern = switch (key) {
            case "locations.track.searching" -> "Searching for %s…";
            case "locations.track.arrived" -> "Found %s!";
            case "locations.biome.searching" -> "Searching for %s…";
            case "locations.biome.searching_many" -> "Searching for %s biomes…";
            case "locations.biome.arrived" -> "Found %s!";
            case "locations.waypoint.added" -> "Waypoint added at %s, %s, %s";
            case "locations.waypoint.cleared" -> "Waypoint removed at %s, %s, %s";
            case "locations.waypoint.cleared_all" -> "Removed %s waypoint(s)";
            case "locations.waypoint.not_found" -> "No waypoint within 1 block of %s, %s, %s";
            case "locations.waypoint.none_in_dimension" -> "No waypoints in this dimension";
            case "locations.waypoint.limit" -> "Waypoint limit reached (%s per dimension)";
            case "locations.waypoint.too_close" -> "A waypoint already exists within %s blocks";
            case "locations.waypoint.unknown_color" -> "Unknown color '%s'";
            default -> key;
        };
        // With no args the pattern is returned as is; actionBarPatternFallback relies on this to
        // keep placeholders.
        if (args == null || args.length == 0) return pattern;
        // Locale.ROOT keeps number formatting independent of the server's default locale; extra
        // args beyond the pattern's placeholders are ignored by String.format.
        return String.format(Locale.ROOT, pattern, args);
    }

    /** Success line resolved for command senders. */
    public static MutableComponent commandSuccess(MinecraftServer server, String key, Object... args) {
        // Resolves the feedback first, then wraps it with Text.success styling.
        return successMessage(commandFeedback(server, key, args));
    }

    public static MutableComponent commandSuccess(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        return successMessage(commandFeedback(server, player, key, args));
    }

    /** Error line resolved for command senders. */
    public static MutableComponent commandError(MinecraftServer server, String key, Object... args) {
        return errorMessage(commandFeedback(server, key, args));
    }

    public static MutableComponent commandError(MinecraftServer server, ServerPlayer player, String key, Object... args) {
        return errorMessage(commandFeedback(server, player, key, args));
    }

    /** Info line resolved for command senders. */
    public static MutableComponent commandInfo(MinecraftServer server, String key, Object... args) {
        return infoMessage(commandFeedback(server, key, args));
    }

    /** Info text — secondary info. */
    public static MutableComponent infoMessage(Component component) {
        return Text.info(component);
    }

    public static MutableComponent infoMessage(ChatFormatting formatting, Component component) {
        return Text.info(formatting, component);
    }

    // ── String-template overloads ──

    public static MutableComponent literal(String template, Object... args) {
        return Text.literal(template, args);
    }

    public static MutableComponent styled(ChatFormatting formatting, String template, Object... args) {
        return Text.styled(formatting, template, args);
    }

    public static MutableComponent errorMessage(String template, Object... args) {
        return Text.error(template, args);
    }

    public static MutableComponent errorMessage(ChatFormatting formatting, String template, Object... args) {
        return Text.error(formatting, template, args);
    }

    public static MutableComponent successMessage(String template, Object... args) {
        return Text.success(template, args);
    }

    public static MutableComponent successMessage(ChatFormatting formatting, String template, Object... args) {
        return Text.success(formatting, template, args);
    }

    public static MutableComponent infoMessage(String template, Object... args) {
        return Text.info(template, args);
    }

    public static MutableComponent infoMessage(ChatFormatting formatting, String template, Object... args) {
        return Text.info(formatting, template, args);
    }

    public static MutableComponent link(String label, String command, ChatFormatting formatting) {
        // Clicking runs command as the player; the label takes the color of the formatting.
        return Component.literal(label).withStyle(Style.EMPTY
                .withColor(formatting)
                .withClickEvent(new ClickEvent.RunCommand(command)));
    }

    /** Opens an external URL in the player's browser when clicked. */
    public static MutableComponent urlLink(String label, String url, ChatFormatting formatting) {
        // URI.create throws IllegalArgumentException for a malformed url, so url must be valid URI
        // syntax.
        return Component.literal(label).withStyle(Style.EMPTY
                .withColor(formatting)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url))));
    }

    public static MutableComponent actionLink(String word, ChatFormatting formatting, String command, boolean execute) {
        // execute true runs the command on click; false only places it in the player's chat input
        // for editing.
        ClickEvent ce = execute ? new ClickEvent.RunCommand(command) : new ClickEvent.SuggestCommand(command);
        return Component.literal("[" + word + "]").withStyle(Style.EMPTY
                .withColor(formatting)
                .withClickEvent(ce));
    }

    /**
     * Copy-to-clipboard control (same {@code [ … ]} shape as {@link #actionLink}).
     * {@code word} is cloned into the label (e.g. {@code Text.literal("Copy")}).
     */
    public static MutableComponent copyLink(Component word, ChatFormatting formatting, String clipboardText) {
        // word is copied before appending, so the caller's component is not attached to this one;
        // the color and click event sit on the outer literal that holds the brackets and word.
        return Component.literal("[").append(word.copy()).append(Component.literal("]")).withStyle(Style.EMPTY
                .withColor(formatting)
                .withClickEvent(new ClickEvent.CopyToClipboard(clipboardText)));
    }

    public static MutableComponent actionLink(Component word, ChatFormatting formatting, String command, boolean execute) {
        ClickEvent ce = execute ? new ClickEvent.RunCommand(command) : new ClickEvent.SuggestCommand(command);
        return Component.literal("[").append(word.copy()).append(Component.literal("]")).withStyle(Style.EMPTY
                .withColor(formatting)
                .withClickEvent(ce));
    }

    public static String formatDimensionName(String dimensionId) {
        // Takes the segment after the first colon, so "minecraft:the_nether" becomes "the_nether"
        // and then "The Nether".
        String path = dimensionId.contains(":") ? dimensionId.split(":")[1] : dimensionId;
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            // Empty pieces from doubled or leading underscores are skipped, so "__a__b" gives "A
            // B".
            if (word.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            // Only the first letter of each word is uppercased; the rest keep their case.
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * Resolves a biome resource id to a localized chat-safe display name.
     * Falls back to a title-cased identifier when no translation exists.
     *
     * @param biomeId biome id such as {@code minecraft:bamboo_jungle}; null or blank returns null
     */
    @Nullable
    public static String formatBiomeName(@Nullable String biomeId) {
        if (biomeId == null || biomeId.isBlank()) return null;
        String normalized = biomeId.trim();
        // The literal "unknown", in any case, is treated like a missing id.
        if ("unknown".equalsIgnoreCase(normalized)) return null;

        // Builds the vanilla-style key, e.g. "minecraft:bamboo_jungle" becomes
        // "biome.minecraft.bamboo_jungle".
        String translationKey = "biome." + normalized.replace(":", ".");
        // getString yields the key itself when no translation exists, so equality with the key
        // marks a miss.
        String translated = Component.translatable(translationKey).getString();
        if (!translated.equals(translationKey)) return translated;

        // A miss reuses formatDimensionName, giving "Bamboo Jungle" for the example above.
        return formatDimensionName(normalized);
    }
}
