/*
 * Runs the client-side `teleport <name>` command by sending a vanilla teleport command to the
 * server, and suggests names from the active profile. The command first checks that the profile is
 * ready, that an active profile exists and that the server exposes a teleport command. It then
 * hands callbacks to TeleportService, which sets the order of calls. Names resolve against the
 * active profile's saved locations first, then its automatic guide entries, and the target is
 * reached through a chat command rather than by moving the player locally.
 */
package dev.renvalor.locations.command.teleport;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.RootCommandNode;

import dev.renvalor.locations.command.guide.ClientGuideManager;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.utils.Format;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ClientTeleportManager {
    private ClientTeleportManager() {
    }

    public static int teleport(CommandContext<FabricClientCommandSource> context) {
        // A profile that is not ready stops the command here with result 0, before the name
        // argument is read.
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
            return 0;
        }

        String name = StringArgumentType.getString(context, "name");
        // A null profile means there is no active profile, and the command ends with result 0.
        String profile = ProfileManager.requireActiveProfile(context);
        if (profile == null) {
            return 0;
        }

        LocalPlayer player = context.getSource().getPlayer();
        // A missing player and an absent server teleport command both produce the same
        // operator-permission error.
        if (player == null || !canUseClientTeleportCommand(context.getSource())) {
            context.getSource().sendError(Format.errorMessage("You need operator permission (level 2+) to use teleport."));
            return 0;
        }

        // The resolver lambda runs later, inside TeleportService.teleport, so the profile store is
        // loaded only after all checks above have passed.
        return TeleportService.teleport(new TeleportService.TeleportRequest(
                name,
                () -> {
                    // Names match case-insensitively, and when several saved names differ only in
                    // case the first in store order wins; automatic guide entries are consulted
                    // only when no saved location matches.
                    Location location = ClientProfileLocationStore.load(profile).stream()
                            .filter(loc -> loc.getName().equalsIgnoreCase(name))
                            .findFirst()
                            .orElse(null);
                    if (location == null) {
                        location = ClientGuideManager.resolveAutomaticInProfile(profile, name);
                    }
                    // specialMissing is false here, so an unresolved name gets the
                    // not_found_profile message naming both the name and the profile.
                    return new TeleportService.TargetResolution(location, false);
                },
                missingName -> Format.errorMessage(Component.translatable("locations.location.not_found_profile", missingName, profile)),
                missingName -> Format.errorMessage(Component.translatable(missingName)),
                location -> performClientTeleport(context.getSource(), location),
                location -> Format.infoMessage(Component.translatable("locations.teleport.success", Format.displayName(location.getName()))),
                context.getSource()::sendFeedback,
                context.getSource()::sendError
        ));
    }

    /**
     * With no active profile the builder is returned empty; otherwise every saved name in the
     * profile is offered in case-insensitive alphabetical order.
     */
    public static CompletableFuture<Suggestions> suggestNames(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        String profile = ProfileManager.activeProfile();
        if (profile != null) {
            ClientProfileLocationStore.load(profile).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(builder::suggest);
        }
        return builder.buildFuture();
    }

    /**
     * Returns null once the command is sent, or an error component, which is the result
     * TeleportService expects from performTeleport.
     */
    private static Component performClientTeleport(FabricClientCommandSource source, Location location) {
        LocalPlayer player = source.getPlayer();
        if (player == null) {
            return Format.errorMessage(Component.translatable("locations.teleport.no_player"));
        }

        // Flooring gives the block the location lies in, so 12.9 becomes 12 and -3.7 becomes -4.
        int x = Mth.floor(location.getX());
        int y = Mth.floor(location.getY());
        int z = Mth.floor(location.getZ());
        // Dimension ids are compared ignoring case. For a player in minecraft:overworld targeting
        // minecraft:the_nether at (12.9, 64, -3.7), the command becomes "execute in
        // minecraft:the_nether run tp @s 12 64 -4". In the same dimension it is "tp 12 64 -4".
        String playerDimension = player.level().dimension().identifier().toString();
        String targetDimension = location.getDimension();
        // Locale.ROOT keeps the formatted integers in plain ASCII digits whatever the user's
        // locale is.
        String command = playerDimension.equalsIgnoreCase(targetDimension)
                ? String.format(Locale.ROOT, "tp %d %d %d", x, y, z)
                : String.format(Locale.ROOT, "execute in %s run tp @s %d %d %d", targetDimension, x, y, z);
        ClientPacketListener connection = source.getClient().getConnection();
        if (connection == null) {
            return Format.errorMessage(Component.translatable("locations.teleport.no_connection"));
        }
        // Whether the server accepts the command is not known here, so sending it counts as
        // success.
        connection.sendCommand(command);
        return null;
    }

    /**
     * Permission is inferred from the command tree the server sent to this client: the check
     * passes when a tp or teleport root node is present, and fails with no connection.
     */
    private static boolean canUseClientTeleportCommand(FabricClientCommandSource source) {
        ClientPacketListener connection = source.getClient().getConnection();
        if (connection == null) {
            return false;
        }

        RootCommandNode<ClientSuggestionProvider> root = connection.getCommands().getRoot();
        return root.getChild("tp") != null || root.getChild("teleport") != null;
    }
}
