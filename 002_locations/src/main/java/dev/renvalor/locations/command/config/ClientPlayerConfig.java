/*
 * Implements the client-side player config subcommands: list, get, set and reload of the locally
 * stored ClientConfig, plus Brigadier suggestion providers for property names and values. The
 * list, get and set handlers first check ProfileManager. Each then loads one ClientConfig.Data
 * snapshot and hands ConfigService a request made of callbacks that read or write that same
 * snapshot through getClientValue and applyClientValue. set writes the snapshot back with
 * ClientConfig.save after applying the change. reload re-reads the stored config and reports
 * success in the configured success colour.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientPlayerConfig {
    private ClientPlayerConfig() {}

    /**
     * Returns 0 without listing when ProfileManager reports the source is not ready for local
     * commands; otherwise it returns whatever ConfigService.list returns.
     */
    public static int list(CommandContext<FabricClientCommandSource> context) {
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
            return 0;
        }

        // Loaded once, so the colours, the heading colour and every row value below come from this
        // one snapshot.
        var data = ClientConfig.load();
        PropertyPresenter.Colors colors = PropertyPresenter.Colors.of(
                data.defaults.textColor,
                data.defaults.accentColor,
                data.defaults.successColor,
                data.defaults.failureColor
        );
        // Resolved up front, so the heading supplier only wraps a formatting that has already been
        // chosen.
        ChatFormatting headingFormatting = Format.resolveColor(data.defaults.headingColor);

        // The heading and the body are passed as suppliers, with sendFeedback as the output sink.
        // Each row's value is looked up by property name through getClientValue against data.
        return ConfigService.list(new ConfigService.ListRequest(
                () -> Format.heading(
                        Component.translatable("locations.config.heading.player"),
                        headingFormatting
                ),
                () -> ConfigListPresenter.build(
                        ConfigListLayout.Scope.PLAYER_CLIENT,
                        colors,
                        prop -> PropertyPresenter.row(
                                prop,
                                getClientValue(prop, data, context.getSource().getClient()),
                                colors
                        )
                ),
                context.getSource()::sendFeedback
        ));
    }

    public static int get(CommandContext<FabricClientCommandSource> context) {
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
            return 0;
        }

        String prop = StringArgumentType.getString(context, "prop");
        var data = ClientConfig.load();
        PropertyPresenter.Colors colors = PropertyPresenter.Colors.of(
                data.defaults.textColor,
                data.defaults.accentColor,
                data.defaults.successColor,
                data.defaults.failureColor
        );
        // The row callback receives two names: the first is shown in the row and the second
        // selects the value in getClientValue, which yields an empty string for any name it does
        // not know.
        return ConfigService.get(new ConfigService.GetRequest(
                prop,
                context.getSource()::sendFeedback,
                context.getSource()::sendError,
                (shortProp, fullProp) -> PropertyPresenter.row(
                        shortProp,
                        getClientValue(fullProp, data, context.getSource().getClient()),
                        colors
                ),
                null,
                null
        ));
    }

    public static int set(CommandContext<FabricClientCommandSource> context) {
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
            return 0;
        }

        // Both arguments arrive as raw strings; conversion to boolean, int or a normalised colour
        // happens in applyClientValue.
        String prop = StringArgumentType.getString(context, "prop");
        String value = StringArgumentType.getString(context, "value");

        var data = ClientConfig.load();

        // The write callback mutates data through applyClientValue and only then saves it, so the
        // stored file includes the change. The success colour supplier reads data when it is
        // called, so it sees any change already applied to data, such as a new successColor.
        return ConfigService.set(new ConfigService.SetRequest(
                "player",
                prop,
                value,
                res -> context.getSource().sendFeedback(res.get()),
                context.getSource()::sendError,
                (fullProp, newValue) -> {
                    applyClientValue(fullProp, newValue, data, context.getSource().getClient());
                    ClientConfig.save(data);
                },
                () -> Format.resolveColor(data.defaults.successColor),
                null
        ));
    }

    /**
     * Unlike the other handlers, this one has no ProfileManager check and always returns 1.
     */
    public static int reload(CommandContext<FabricClientCommandSource> context) {
        ClientConfig.reload();

        // Loaded after reload so that the success colour comes from the freshly read config.
        var data = ClientConfig.load();
        ChatFormatting success = Format.resolveColor(data.defaults.successColor);

        context.getSource().sendFeedback(Format.successMessage(
                success,
                Format.commandFeedback(null, "locations.config.reload", "config", "reload", "ok")
        ));

        return 1;
    }

    /**
     * Fills the builder from PlayerConfigKeys and completes it immediately.
     */
    public static CompletableFuture<Suggestions> suggestNames(
            CommandContext<FabricClientCommandSource> context,
            SuggestionsBuilder builder
    ) {
        PlayerConfigKeys.suggestNames(builder);
        return builder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggestValues(
            CommandContext<FabricClientCommandSource> context,
            SuggestionsBuilder builder
    ) {
        // Brigadier's getString throws IllegalArgumentException when no "prop" argument exists in
        // the context. The catch covers that case and anything PlayerConfigKeys throws, and the
        // builder's future is still returned.
        try {
            String prop = StringArgumentType.getString(context, "prop");
            PlayerConfigKeys.suggestValues(prop, builder);
        } catch (Exception ignored) {
            // Intentionally ignored; no value suggestions are offered then
        }

        return builder.buildFuture();
    }

    /**
     * Maps a full property name to a display string taken from data. The 24 cases are exactly the
     * keys ConfigListLayout orders for PLAYER_CLIENT, and any other name yields "", e.g.
     * "allowPublic" gives "". Booleans and ints go through String.valueOf, so a true debug flag
     * shows as "true".
     */
    private static String getClientValue(String fullProperty, ClientConfig.Data data, Minecraft client) {
        return switch (fullProperty) {
            // debug reads the player-level playerDebug field, not a field under defaults.
            case "debug" -> String.valueOf(data.playerDebug);
            case "receiveAnnouncements" -> String.valueOf(data.receiveAnnouncements);
            case "guideOnDeath" -> String.valueOf(data.guideOnDeath);
            case "deathSymbol" -> data.defaults.deathSymbol;
            case "respawnSymbol" -> data.defaults.respawnSymbol;
            case "symbol" -> data.defaults.symbol;
            case "arrivalDistance" -> String.valueOf(data.defaults.arrivalDistance);
            case "foundDistance" -> String.valueOf(data.defaults.foundDistance);
            case "biomeDistance" -> String.valueOf(data.defaults.biomeDistance);
            case "maxBiomeDistance" -> String.valueOf(data.defaults.maxBiomeDistance);
            case "distanceMode" -> data.defaults.distanceMode;
            case "deathRetention" -> String.valueOf(data.defaults.deathRetention);
            case "respawnRetention" -> String.valueOf(data.defaults.respawnRetention);
            case "announcementCooldown" -> String.valueOf(data.defaults.announcementCooldown);
            case "textColor" -> data.defaults.textColor;
            case "accentColor" -> data.defaults.accentColor;
            case "successColor" -> data.defaults.successColor;
            case "failureColor" -> data.defaults.failureColor;
            case "headingColor" -> data.defaults.headingColor;
            case "linkColor" -> data.defaults.linkColor;
            case "locationColor" -> data.defaults.locationColor;
            case "mobColor" -> data.defaults.mobColor;
            case "biomeColor" -> data.defaults.biomeColor;
            case "waypointColor" -> data.defaults.waypointColor;
            default -> "";
        };
    }

    /**
     * Writes one parsed value into data without saving; the set callback saves afterwards. Unknown
     * names reach the empty default and change nothing.
     */
    private static void applyClientValue(String fullProperty, String v, ClientConfig.Data data, Minecraft client) {
        switch (fullProperty) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // store false.
            case "debug" -> data.playerDebug = Boolean.parseBoolean(v);
            case "receiveAnnouncements" -> data.receiveAnnouncements = Boolean.parseBoolean(v);
            case "guideOnDeath" -> data.guideOnDeath = Boolean.parseBoolean(v);
            case "deathSymbol" -> data.defaults.deathSymbol = v;
            case "respawnSymbol" -> data.defaults.respawnSymbol = v;
            case "symbol" -> data.defaults.symbol = v;
            // Integer.parseInt throws NumberFormatException on text such as "ten" or "5.5". The
            // field then stays unchanged and the exception leaves the set callback before
            // ClientConfig.save runs.
            case "arrivalDistance" -> data.defaults.arrivalDistance = Integer.parseInt(v);
            case "foundDistance" -> data.defaults.foundDistance = Integer.parseInt(v);
            case "biomeDistance" -> data.defaults.biomeDistance = Integer.parseInt(v);
            case "maxBiomeDistance" -> data.defaults.maxBiomeDistance = Integer.parseInt(v);
            case "distanceMode" -> data.defaults.distanceMode = v;
            case "deathRetention" -> data.defaults.deathRetention = Integer.parseInt(v);
            case "respawnRetention" -> data.defaults.respawnRetention = Integer.parseInt(v);
            case "announcementCooldown" -> data.defaults.announcementCooldown = Integer.parseInt(v);
            // Colours are stored in the form that Format.normalizeConfigColorValue returns for
            // this property name, which is not necessarily the text as typed.
            case "textColor" -> data.defaults.textColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "accentColor" -> data.defaults.accentColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "successColor" -> data.defaults.successColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "failureColor" -> data.defaults.failureColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "headingColor" -> data.defaults.headingColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "linkColor" -> data.defaults.linkColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "locationColor" -> data.defaults.locationColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "mobColor" -> data.defaults.mobColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "biomeColor" -> data.defaults.biomeColor = Format.normalizeConfigColorValue(fullProperty, v);
            case "waypointColor" -> data.defaults.waypointColor = Format.normalizeConfigColorValue(fullProperty, v);
            default -> {}
        }
    }
}
