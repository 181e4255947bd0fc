/*
 * Server-side inspect commands for the calling player, matching ClientInspect but working from
 * server state: the mob and furthest-mob searches share InspectSupport, and biome search combines
 * the server config with stored per-player data. Each command has a context overload that only
 * unwraps the source, so the same logic can also be called with a CommandSourceStack directly.
 * Results go out through sendSuccess with a lazily built message that is not broadcast to
 * operators; failures send a fixed message and return 0.
 */
package dev.renvalor.locations.command.inspect;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.PlayerUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side {@code /locations inspect} commands.
 */
public final class Inspect {

    private static final Component NO_MOB_WITHIN_64 = Component.literal(
            "No mob found within 64 blocks."
    );
    private static final Component NO_TRACKABLE_IN_LOADED = Component.literal(
            "No trackable mob in loaded range."
    );

    private Inspect() {}

    public static int mob(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return mob(context.getSource());
    }

    public static int mob(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the console, so
        // the command fails before any search runs.
        ServerPlayer player = source.getPlayerOrException();
        InspectSupport.InspectTarget target = InspectSupport.findInspectTarget(
                player
        );

        if (target == null) {
            source.sendFailure(NO_MOB_WITHIN_64);
            return 0;
        }

        // On the server, highlighting adds a hidden Glowing effect lasting 40 ticks, and only to
        // living targets; other entity types get no outline.
        InspectHighlight.highlight(target.entity(), PlayerUtil.serverOf(player));
        source.sendSuccess(
                () -> InspectPresenter.message(
                        PlayerUtil.serverOf(player),
                        player,
                        player,
                        target
                ),
                false
        );

        return 1;
    }

    public static int furthestMob(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        return furthestMob(context.getSource());
    }

    public static int furthestMob(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        InspectSupport.InspectTarget target = InspectSupport.findFurthestTrackableMob(
                player
        );

        if (target == null) {
            source.sendFailure(NO_TRACKABLE_IN_LOADED);
            return 0;
        }

        EntityTrackingHorizon.Horizon horizon = InspectSupport.resolveFurthestHorizon(
                player,
                target.entity()
        );

        // The log is tagged with the server, the player's name and UUID, while the client side
        // tags it with the name only.
        EntityTrackingHorizon.logDebug(
                Logging.server(PlayerUtil.serverOf(player), player.getGameProfile().name(), player.getUUID()),
                "inspect furthest_mob",
                player,
                horizon,
                target.entity()
        );

        source.sendSuccess(
                () -> InspectPresenter.message(
                        PlayerUtil.serverOf(player),
                        player,
                        player,
                        target,
                        horizon
                ),
                false
        );

        return 1;
    }

    public static int biomeSearch(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        return biomeSearch(context.getSource());
    }

    public static int biomeSearch(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);

        // The server config and the player's stored record are both loaded on each call, and
        // EffectiveConfig derives the biome distance used here from the two of them.
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());

        int biomeDistance = EffectiveConfig.biomeDistance(config, playerData);

        // The server-side limits take the config, the player data and the server, so the cap can
        // depend on all three, whereas the client builds its limits from one config value.
        BiomeSearchHorizon.MaxBiomeDistanceLimits limits = BiomeSearchHorizon.MaxBiomeDistanceLimits.forServer(
                config,
                playerData,
                server
        );

        // The same resolveForSearch call as on the client, so both sides compute the horizon in
        // the same way from their own limits and distance.
        BiomeSearchHorizon.Horizon horizon = BiomeSearchHorizon.resolveForSearch(player, limits, biomeDistance);

        BiomeSearchHorizon.logDebug(
                Logging.server(server, player.getGameProfile().name(), player.getUUID()),
                "inspect biome_search",
                player,
                horizon
        );

        source.sendSuccess(
                () -> InspectPresenter.biomeSearchMessage(server, player, horizon),
                false
        );

        return 1;
    }
}
