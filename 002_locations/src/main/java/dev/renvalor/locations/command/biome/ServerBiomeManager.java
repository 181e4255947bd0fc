/*
 * Runs the server-side biome search commands for one player. start checks its conditions in a
 * fixed order: the source must be a player, the backend must support tracking, the config must
 * grant biomes, at least one input must be given, and every input must resolve without duplicates
 * to a biome of the player's current dimension. Only after all checks pass does it end any guide
 * or tracking session, send a start message with a clickable stop link, and hand the resolved
 * targets to BiomeSearchManager. stop ends the search and reports whether one was running. Both
 * return 1 on success and 0 on any refusal.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.guide.GuideManager;
import dev.renvalor.locations.command.location.LocationPresenter;
import dev.renvalor.locations.command.track.TrackingManager;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerBiomeManager {
    /**
     * Holds only static command handlers; the private constructor blocks instances.
     */
    private ServerBiomeManager() {}

    public static int start(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Collects the biome inputs from the command arguments with BiomeVariants, then uses the
        // same path as direct callers.
        return start(context.getSource(), BiomeVariants.collectInputs(context));
    }

    public static int start(CommandSourceStack source, List<String> inputs) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source has no player entity,
        // so a console caller stops here.
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID id = player.getUUID();
        // Runs before any check, so the player is tracked even when the command is refused below.
        PlayerUtil.trackPlayer(server, player);
        if (!LocationBackends.contextFor(server).capabilities().supportsTracking()) {
            source.sendFailure(Format.commandError(server, player, "locations.biome.not_available"));
            return 0;
        }

        ServerConfig config = ServerConfig.load(server);
        // The grant is checked against the caller's UUID, so it can differ from player to player
        // under one config.
        if (!PlayerGrantResolver.canBiomes(config, id)) {
            source.sendFailure(Format.commandError(server, player, "locations.biome.disabled"));
            return 0;
        }

        if (inputs.isEmpty()) {
            // With no inputs the unknown-biome message is sent with an empty biome name.
            source.sendFailure(Format.commandError(server, player, "locations.biome.unknown_biome", ""));
            return 0;
        }

        Set<Identifier> dimIds = BiomeVariants.biomeIdsForCurrentDimension(player.level());
        BiomeVariants.ResolveResult resolved = BiomeVariants.resolveTargets(dimIds, inputs);
        // Duplicates are checked before unknown names; in the duplicate case the repeated input is
        // also read from unknownInput().
        if (resolved.duplicate()) {
            source.sendFailure(Format.commandError(server, player, "locations.biome.duplicate", resolved.unknownInput()));
            return 0;
        }
        if (resolved.unknownInput() != null) {
            // Resolves the whole list again against every biome of the level, only to pick the
            // message: if every input resolves there, the unknown one exists but not in this
            // dimension. For example, an input that names a biome of another dimension gets
            // not_in_dimension, while a misspelt name gets unknown_biome.
            boolean knownAnywhere = BiomeVariants.resolveTargets(BiomeVariants.allBiomeIds(player.level()), inputs).unknownInput() == null;
            String key = knownAnywhere ? "locations.biome.not_in_dimension" : "locations.biome.unknown_biome";
            source.sendFailure(Format.commandError(server, player, key, resolved.unknownInput()));
            return 0;
        }

        // Any guide or tracking session ends only after every check has passed, so a refused
        // command leaves it running.
        GuideManager.stop(player);
        TrackingManager.stop(player);

        Player data = Player.load(server, player.getUUID());
        ChatFormatting textColor = LocationPresenter.resolveTextFormat(data, config);
        // The player's own failure colour is used when set; otherwise the config default is used.
        // It colours the stop link.
        ChatFormatting failureColor = Format.resolveColor(data.failureColor != null ? data.failureColor : config.defaults.failureColor);

        Component title;
        // More than three inputs give a count message. For example, four biomes show started_many
        // with 4, while up to three are joined into one label.
        if (inputs.size() > 3) {
            title = Format.commandFeedback(server, player, "locations.biome.started_many", inputs.size());
        } else {
            Component label = BiomeLabels.displayCombined(inputs);
            title = Format.commandLabelFrame(server, player, "locations.biome.started", label);
        }
        // getString flattens the translated label to plain text for the link.
        String stopLabel = Format.commandFeedback(server, player, "locations.label.stop").getString();
        // The title is copied before styling; the stop link runs /location biome stop. The false
        // argument keeps the message from being broadcast to operators.
        source.sendSuccess(() -> title.copy().withStyle(textColor).append(" ")
            .append(Format.actionLink(stopLabel, failureColor, "/location biome stop", true)), false);

        // The search starts last, after the feedback is queued.
        BiomeSearchManager.start(server, player, inputs, resolved.targets());
        return 1;
    }

    public static int stop(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return stop(context.getSource());
    }

    public static int stop(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Ends the search first; the returned flag tells whether one was running.
        boolean wasActive = BiomeSearchManager.stop(player);
        MinecraftServer server = PlayerUtil.serverOf(player);
        ServerConfig config = ServerConfig.load(server);
        if (wasActive) {
            // Uses only the config default text colour, without the player's override that start
            // uses.
            ChatFormatting textColor = Format.resolveColor(config.defaults.textColor);
            source.sendSuccess(() -> Format.infoMessage(textColor, Format.commandFeedback(server, player, "locations.biome.stopped")), false);
        } else {
            source.sendFailure(Format.commandError(server, player, "locations.biome.not_active"));
        }
        return wasActive ? 1 : 0;
    }
}
