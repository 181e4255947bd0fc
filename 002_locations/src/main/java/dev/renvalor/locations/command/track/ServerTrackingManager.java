package dev.renvalor.locations.command.track;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.biome.BiomeSearchManager;
import dev.renvalor.locations.command.guide.GuideManager;
import dev.renvalor.locations.command.location.LocationPresenter;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Validates track command requests on the logical server and delegates broadcast lifecycle to
 * {@link TrackingManager}.
 */
public final class ServerTrackingManager {

    private ServerTrackingManager() {
    }

    /**
     * Starts tracking an entity type with no age filter.
     *
     * @param ctx command context containing the entity type
     * @return {@code 1} when tracking starts, {@code 0} for command feedback failures
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int start(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // With no modifier and no age token, any mob type the parser accepts is tracked with no
        // variant and age filter ANY.
        return startParsed(ctx, null, null);
    }

    /**
     * Starts tracking with an optional second-token modifier (variant or age slug).
     *
     * @param ctx command context containing {@code modifier}
     * @return tracking result code
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int startWithModifier(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String modifier = StringArgumentType.getString(ctx, "modifier");

        return startParsed(ctx, modifier, null);
    }

    /**
     * Starts tracking for variant mobs using both variant and age tokens.
     *
     * @param ctx command context containing {@code modifier} and {@code age}
     * @return tracking result code
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int startWithModifierAndAge(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        String modifier = StringArgumentType.getString(ctx, "modifier");
        String age = StringArgumentType.getString(ctx, "age");

        return startParsed(ctx, modifier, age);
    }

    private static int startParsed(
            CommandContext<CommandSourceStack> ctx,
            String secondToken,
            String ageToken
    ) throws CommandSyntaxException {
        // The parser trims and lowercases again, so "Cow" and " cow" resolve to the same target.
        String entityToken = StringArgumentType.getString(ctx, "entity").toLowerCase(Locale.ROOT);
        TrackQueryParser.Result parsed = TrackQueryParser.parse(entityToken, secondToken, ageToken);

        if (!parsed.success()) {
            CommandSourceStack source = ctx.getSource();
            // A non-player source throws here on the failure path and in start(source, target) on
            // the success path, so every track command requires a player.
            ServerPlayer player = source.getPlayerOrException();
            // errorArgs is never null on failure, because error() always passes a varargs array,
            // which may be empty.
            source.sendFailure(Format.commandError(
                    PlayerUtil.serverOf(player),
                    player,
                    parsed.errorKey(),
                    parsed.errorArgs()
            ));

            return 0;
        }

        return start(ctx.getSource(), parsed.target());
    }

    /**
     * Starts tracking for {@code source}, applying permission and backend capability checks.
     *
     * @param source calling player command source
     * @param target resolved tracking target
     * @return {@code 1} when tracking starts, {@code 0} for command feedback failures
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int start(CommandSourceStack source, TrackTarget target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();

        // This runs before the capability and grant checks, so it happens even when the request is
        // refused below.
        PlayerUtil.trackPlayer(server, player);

        // The backend capability is checked before the grant, so an unsupported backend reports
        // not_available to every player, granted or not.
        if (!LocationBackends.contextFor(server).capabilities().supportsTracking()) {
            source.sendFailure(Format.commandError(server, player, "locations.track.not_available"));
            return 0;
        }

        ServerConfig cfg = ServerConfig.load(server);

        if (!PlayerGrantResolver.canTrack(cfg, uuid)) {
            source.sendFailure(Format.commandError(server, player, "locations.track.disabled"));
            return 0;
        }

        // Tracking starts before the guide and biome search are stopped, so starting a track
        // always ends both of those sessions for this player.
        TrackingManager.start(server, player, target);
        GuideManager.stop(player);
        BiomeSearchManager.stop(player);

        // The player's own text and failure colours override the server defaults; the failure
        // colour styles the stop link.
        Player data = Player.load(server, player.getUUID());
        ChatFormatting txtColor = LocationPresenter.resolveTextFormat(data, cfg);
        ChatFormatting failColor = Format.resolveColor(
                EffectiveConfig.colorOrDefault(data.failureColor, cfg.defaults.failureColor)
        );
        Component entityName = EntityLabels.displayComponent(
                target.entityType(),
                target.variant(),
                target.ageFilter()
        );
        Component started = Format.commandLabelFrame(server, player, "locations.track.started", entityName);
        // getString flattens the translated label to plain text, which actionLink uses for the
        // clickable stop link.
        String stopLabel = Format.commandFeedback(server, player, "locations.label.stop").getString();

        // copy() returns a mutable component, so styling and appending leave the shared started
        // component untouched.
        source.sendSuccess(() -> started.copy()
                .withStyle(txtColor)
                .append(" ")
                .append(Format.actionLink(stopLabel, failColor, "/location track stop", true)), false);

        return 1;
    }

    /**
     * Stops the caller's active tracking session when one exists.
     *
     * @param ctx command context for the stop action
     * @return {@code 1} when a session was stopped, {@code 0} when none was active
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int stop(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return stop(ctx.getSource());
    }

    /**
     * Stops the caller's active tracking session when one exists.
     *
     * @param source calling player command source
     * @return {@code 1} when a session was stopped, {@code 0} when none was active
     * @throws CommandSyntaxException if the source is not a player
     */
    public static int stop(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The session is stopped before any feedback is built, and the result only selects the
        // message and return code.
        boolean wasActive = TrackingManager.stop(player);
        MinecraftServer server = PlayerUtil.serverOf(player);
        ServerConfig cfg = ServerConfig.load(server);

        if (wasActive) {
            // Unlike start, this message always uses the server default text colour and ignores
            // the player's colour setting.
            ChatFormatting txtColor = Format.resolveColor(cfg.defaults.textColor);
            source.sendSuccess(
                    () -> Format.infoMessage(
                            txtColor,
                            Format.commandFeedback(server, player, "locations.track.stopped")
                    ),
                    false
            );
        } else {
            source.sendFailure(Format.commandError(server, player, "locations.track.not_active"));
        }

        return wasActive ? 1 : 0;
    }
}
