/*
 * Brigadier command handlers that list, read, change and reload the world-scope settings of the
 * server configuration, plus tab-completion for property names and values. Each overload taking a
 * CommandContext pulls its string arguments ("prop", "value") and delegates to the overload taking
 * the CommandSourceStack directly. Every handler loads ServerConfig from the server afresh on each
 * call, reads or writes it through WorldConfigKeys, and reports through sendSuccess or
 * sendFailure. The get and set handlers return 1 on success and 0 after sending a failure message,
 * and set saves the config only once applyValue reports no error.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

public final class WorldConfig {
    private WorldConfig() {
    }

    public static int list(CommandContext<CommandSourceStack> ctx) {
        return list(ctx.getSource());
    }

    /**
     * Builds the palette from the configured default colours, then hands ConfigService a heading
     * supplier, a body supplier and a sender; the returned count is whatever ConfigService.list
     * yields.
     */
    public static int list(CommandSourceStack source) {
        ServerConfig cfg = ServerConfig.load(source.getServer());
        PropertyPresenter.Colors colors = PropertyPresenter.Colors.of(
                cfg.defaults.textColor,
                cfg.defaults.accentColor,
                cfg.defaults.successColor,
                cfg.defaults.failureColor
        );
        ChatFormatting headingColor = Format.resolveColor(cfg.defaults.headingColor);
        return ConfigService.list(new ConfigService.ListRequest(
                () -> Format.heading(Component.translatable("locations.config.heading.world"), headingColor),
                () -> ConfigListPresenter.build(ConfigListLayout.Scope.WORLD, colors, prop -> {
                    // Properties for which getValue finds nothing become an empty component rather
                    // than a row, so a missing value does not break the listing.
                    String value = WorldConfigKeys.getValue(cfg, prop);
                    return value == null ? Component.empty() : PropertyPresenter.row(prop, value, colors);
                }),
                message -> source.sendSuccess(() -> message, false)
        ));
    }

    public static int get(CommandContext<CommandSourceStack> ctx) {
        String prop = StringArgumentType.getString(ctx, "prop");
        return get(ctx.getSource(), prop);
    }

    /**
     * Reads the current value as a string and shows it as one coloured row, using the same palette
     * as the listing.
     */
    public static int get(CommandSourceStack source, String prop) {
        ServerConfig cfg = ServerConfig.load(source.getServer());
        String value = WorldConfigKeys.getValue(cfg, prop);
        // getValue returns null for unknown names and also for non-boolean keys when the defaults
        // block is absent, so both cases are reported as an unknown property.
        if (value == null) {
            source.sendFailure(Format.errorMessage(Component.translatable("locations.config.unknown", prop)));
            return 0;
        }
        PropertyPresenter.Colors colors = PropertyPresenter.Colors.of(
                cfg.defaults.textColor,
                cfg.defaults.accentColor,
                cfg.defaults.successColor,
                cfg.defaults.failureColor
        );
        MutableComponent msg = PropertyPresenter.row(prop, value, colors);
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    public static int set(CommandContext<CommandSourceStack> ctx) {
        String prop = StringArgumentType.getString(ctx, "prop");
        String rawValue = StringArgumentType.getString(ctx, "value");
        return set(ctx.getSource(), prop, rawValue);
    }

    public static int set(CommandSourceStack source, String prop, String rawValue) {
        // Checked before the config is loaded because validateValue treats unknown names as valid;
        // without this an unknown name would reach applyValue and fail only on its default branch.
        if (!WorldConfigKeys.isKnownProperty(prop)) {
            source.sendFailure(Format.errorMessage(Component.translatable("locations.config.unknown", prop)));
            return 0;
        }
        MinecraftServer server = source.getServer();
        ServerConfig cfg = ServerConfig.load(server);
        // applyValue validates and writes into this in-memory cfg; a non-null result is a readable
        // message, and nothing is saved in that case.
        String validationError = WorldConfigKeys.applyValue(server, cfg, prop, rawValue);
        if (validationError != null) {
            source.sendFailure(Format.errorMessage(Component.literal(validationError)));
            return 0;
        }

        // Persisted only after a successful apply; the loaded cfg is otherwise discarded at the
        // end of the call.
        ServerConfig.save(server, cfg);
        ChatFormatting successColor = Format.resolveColor(cfg.defaults.successColor);
        // Passing true lets the change be broadcast to other operators and logged, unlike the
        // read-only list and get feedback.
        source.sendSuccess(() -> Format.successMessage(successColor, Format.commandFeedback(server, "locations.config.set", "world", prop, rawValue)), true);
        return 1;
    }

    public static int reload(CommandContext<CommandSourceStack> ctx) {
        return reload(ctx.getSource());
    }

    public static int reload(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        // Reload comes before load so the success colour below is taken from the freshly read
        // configuration.
        ServerConfig.reload(server);
        ServerConfig cfg = ServerConfig.load(server);
        ChatFormatting successColor = Format.resolveColor(cfg.defaults.successColor);
        source.sendSuccess(() -> Format.successMessage(successColor, Format.commandFeedback(server, "locations.config.reload", "config", "reload", "ok")), true);
        return 1;
    }

    public static CompletableFuture<Suggestions> suggestProperties(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {
        WorldConfigKeys.suggestProperties(builder);
        return builder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggestValues(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {
        // Suggestions can be requested before "prop" has been parsed, in which case getString
        // throws; the exception is swallowed so the builder completes with no suggestions instead
        // of failing tab-completion.
        try {
            String prop = StringArgumentType.getString(ctx, "prop");
            WorldConfigKeys.suggestValues(prop, builder);
        } catch (Exception ignored) {
        }
        return builder.buildFuture();
    }

}
