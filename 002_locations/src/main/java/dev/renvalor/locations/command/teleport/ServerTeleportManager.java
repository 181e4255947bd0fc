/*
 * Runs the server-side `teleport <name>` command, moving the calling player directly to a resolved
 * location. The checks run in a fixed order: a player source, backend teleport support, the
 * config's allowTeleport flag, then the player's grants. The first check that fails sends its own
 * failure message and returns 0. Once all checks pass, TeleportService runs the lookup, the
 * teleport and the messages through callbacks built here. The lookup tries the player's automatic
 * lists first, then locations the player can access.
 */
package dev.renvalor.locations.command.teleport;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.automatic.AutomaticResolver;
import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.location.LocationLookup;
import dev.renvalor.locations.command.location.ServerLocationManager;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class ServerTeleportManager {
    private ServerTeleportManager() {
    }

    /**
     * Brigadier entry point, which reads the greedy "name" argument and delegates to the overload
     * below.
     */
    public static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return teleport(context.getSource(), StringArgumentType.getString(context, "name"));
    }

    public static int teleport(CommandSourceStack source, String name) throws CommandSyntaxException {
        // A source that is not a player, such as the console, throws CommandSyntaxException here,
        // and Brigadier reports it.
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = PlayerUtil.serverOf(player);
        UUID uuid = player.getUUID();
        // The player is tracked before any permission check, so even refused attempts record the
        // player.
        PlayerUtil.trackPlayer(server, player);
        ServerConfig config = ServerConfig.load(server);

        if (!LocationBackends.contextFor(server).capabilities().supportsTeleport()) {
            source.sendFailure(Format.errorMessage("%s", Component.translatable("locations.teleport.not_available").getString()));
            return 0;
        }

        if (!config.allowTeleport) {
            source.sendFailure(Format.errorMessage("%s", Component.translatable("locations.teleport.disabled").getString()));
            return 0;
        }

        if (!PlayerGrantResolver.canTeleport(source, config, uuid, player.getGameProfile().name())) {
            source.sendFailure(Format.errorMessage("%s", Component.translatable("locations.teleport.no_permission").getString()));
            return 0;
        }

        Player playerData = Player.load(server, uuid);
        // The player's own success color wins when set; otherwise the config default is used.
        ChatFormatting successFormatting = Format.resolveColor(playerData.successColor != null ? playerData.successColor : config.defaults.successColor);

        return TeleportService.teleport(new TeleportService.TeleportRequest(
                name,
                () -> resolveTarget(server, player, uuid, name, config),
                missingName -> Format.errorMessage("%s", Component.translatable("locations.teleport.not_found", missingName).getString()),
                missingName -> Format.errorMessage("%s", Component.translatable(specialMissingMessage(missingName)).getString()),
                location -> performServerTeleport(player, server, location),
                location -> Format.successMessage(successFormatting, "%s", Component.translatable("locations.teleport.success", Format.displayName(location.getName())).getString()),
                component -> source.sendSuccess(() -> component, false),
                source::sendFailure
        ));
    }

    public static CompletableFuture<Suggestions> suggestNames(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Suggestions are the player's own and public locations, the same source that location
        // commands use.
        return ServerLocationManager.suggestOwnAndPublic(context, builder);
    }

    /**
     * An entry in the player's automatic lists takes precedence over a saved location with the
     * same name. specialMissing is false on both paths, so a miss reports the not_found message.
     */
    private static TeleportService.TargetResolution resolveTarget(MinecraftServer server, ServerPlayer player, UUID uuid, String name, ServerConfig config) {
        // Player data is loaded again here instead of reusing the copy loaded for the success
        // color.
        Player data = Player.load(server, uuid);
        Location automaticLocation = AutomaticResolver.findInAutomaticLists(data, name);
        if (automaticLocation != null) {
            return new TeleportService.TargetResolution(automaticLocation, false);
        }

        LocationLookup.ResolvedLocation resolved = LocationLookup.resolveAccessibleLocation(server, uuid, name, true);
        return new TeleportService.TargetResolution(resolved != null ? resolved.location() : null, false);
    }

    private static Component performServerTeleport(ServerPlayer player, MinecraftServer server, Location location) {
        ResourceKey<Level> dimKey;
        try {
            // A malformed dimension string makes Identifier.parse throw. The exception is caught
            // and turned into an invalid_dimension message instead of failing the command.
            dimKey = ResourceKey.create(Registries.DIMENSION, Identifier.parse(location.getDimension()));
        } catch (Exception ignored) {
            return Format.errorMessage("%s", Component.translatable("locations.teleport.invalid_dimension", location.getDimension()).getString());
        }

        // A well-formed id with no matching level on this server gives the dimension_not_loaded
        // message.
        ServerLevel targetLevel = server.getLevel(dimKey);
        if (targetLevel == null) {
            return Format.errorMessage("%s", Component.translatable("locations.teleport.dimension_not_loaded", location.getDimension()).getString());
        }

        // Unlike the client path, the exact double coordinates are used without flooring. The
        // empty relative set makes all values absolute, and the player keeps their current yaw and
        // pitch.
        player.teleportTo(targetLevel, location.getX(), location.getY(), location.getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
        return null;
    }

    /**
     * Returns the guide not-found key for any input; the name is not inserted into that message.
     */
    private static String specialMissingMessage(String name) {
        return "locations.guide.not_found";
    }
}
