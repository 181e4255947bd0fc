/*
 * Runs server-side guide start and stop for a player who issues the command. Start checks backend
 * support and the player's grant, then resolves the target. It then hands control to GuideService
 * with callbacks bound to this source, player and config. Targets come first from locations the
 * player can access by name, then from the player's automatic lists. Special names are switched
 * off here because the predicate always returns false. Text and failure colors use the player's
 * stored colors, with server defaults as the fallback.
 */
package dev.renvalor.locations.command.guide;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.automatic.AutomaticResolver;
import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.location.LocationLookup;
import dev.renvalor.locations.command.location.ServerLocationManager;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side guide start/stop for players.
 */
public final class ServerGuideManager {

    private ServerGuideManager() {
    }

    public static int start(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Reads the greedy "name" argument declared in GuideRegistration.
        return start(context.getSource(), StringArgumentType.getString(context, "name"));
    }

    /**
     * Returns 1 only when a guide starts; each rejection sends a failure and returns 0. A source
     * that is not a player, such as the console, makes getPlayerOrException throw.
     */
    public static int start(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        // Runs before the capability and grant checks, so it happens even for attempts that are
        // rejected.
        PlayerUtil.trackPlayer(server, player);
        // Checked before config and player data are loaded, so an unsupported backend fails
        // without reading either.
        if (!LocationBackends.contextFor(server).capabilities().supportsGuiding()) {
            source.sendFailure(Format.commandError(server, player, "locations.guide.not_available"));
            return 0;
        }
        ServerConfig config = ServerConfig.load(server);
        if (!PlayerGrantResolver.canGuide(config, uuid)) {
            source.sendFailure(Format.commandError(server, player, "locations.guide.disabled"));
            return 0;
        }
        // Loaded once and shared by the resolver and both color suppliers below.
        Player playerData = Player.load(server, uuid);

        // Resolution runs eagerly here, and the request's resolver only returns this result. Since
        // isSpecialName is always false, specialMissing is always false, so the
        // missingSpecialMessage callback is not reached from this path.
        GuideService.TargetResolution resolution = GuideService.resolveTarget(
            name,
            () -> {
                // An accessible stored location wins. For example, if "home" is both stored and in
                // an automatic list, the stored one is used.
                LocationLookup.ResolvedLocation resolved = LocationLookup.resolveAccessibleLocation(server, uuid, name, true);
                if (resolved != null) {
                    return resolved.location();
                }
                return AutomaticResolver.findInAutomaticLists(playerData, name);
            },
            specialName -> false,
            specialName -> null
        );
        // GuideService compares the player's dimension id string with the location's dimension and
        // fails on a mismatch before GuideManager.start runs. The false passed to sendSuccess
        // keeps the feedback from being broadcast to operators.
        return GuideService.start(new GuideService.StartGuideRequest(
            name,
            () -> resolution,
            () -> player.level().dimension().identifier().toString(),
            () -> Format.resolveColor(
                EffectiveConfig.colorOrDefault(playerData.textColor, config.defaults.textColor)
            ),
            () -> Format.resolveColor(
                EffectiveConfig.colorOrDefault(playerData.failureColor, config.defaults.failureColor)
            ),
            location -> GuideManager.start(player, location),
            component -> source.sendSuccess(() -> component, false),
            source::sendFailure,
            missingName -> Format.commandError(server, player, "locations.guide.not_found", missingName),
            missingName -> Format.commandError(
                server,
                player,
                GuideService.specialMissingMessage(missingName)
            ),
            server,
            player
        ));
    }

    public static int stop(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return stop(context.getSource());
    }

    /**
     * Returns 1 when GuideManager.stop reports that a guide was stopped; otherwise it sends the
     * no-active message and returns 0.
     */
    public static int stop(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        PlayerUtil.trackPlayer(server, player);
        ServerConfig serverConfig = ServerConfig.load(server);
        return GuideService.stop(new GuideService.StopGuideRequest(
            () -> GuideManager.stop(player),
            () -> {
                // Player data loads lazily here, only when a success message needs the text color.
                Player playerData = Player.load(server, player.getUUID());
                return Format.resolveColor(
                    EffectiveConfig.colorOrDefault(playerData.textColor, serverConfig.defaults.textColor)
                );
            },
            component -> source.sendSuccess(() -> component, false),
            source::sendFailure,
            server,
            player
        ));
    }

    public static CompletableFuture<Suggestions> suggestGuideNames(
        CommandContext<CommandSourceStack> context,
        SuggestionsBuilder builder
    ) {
        // Reuses the location command's own-and-public suggestions, so guide start offers the same
        // names.
        return ServerLocationManager.suggestOwnAndPublic(context, builder);
    }
}
