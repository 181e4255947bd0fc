/*
 * Builds the server-side /location command tree when the server command registration event fires.
 * Each feature area contributes one subcommand node under a shared literal root, and inspection
 * attaches itself through the root builder. Unlike the client tree, this tree has a share node and
 * uses the server biome registration.
 */
package dev.renvalor.locations.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.admin.AdminRegistration;
import dev.renvalor.locations.command.biome.BiomeRegistration;
import dev.renvalor.locations.command.config.ConfigRegistration;
import dev.renvalor.locations.command.guide.GuideRegistration;
import dev.renvalor.locations.command.help.HelpRegistration;
import dev.renvalor.locations.command.inspect.InspectRegistration;
import dev.renvalor.locations.command.location.LocationRegistration;
import dev.renvalor.locations.command.share.ShareRegistration;
import dev.renvalor.locations.command.teleport.TeleportRegistration;
import dev.renvalor.locations.command.track.TrackRegistration;
import dev.renvalor.locations.command.waypoint.WaypointRegistration;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class ServerLocationCommand {
    private ServerLocationCommand() {
    }

    public static void register() {
        // Registry access and the environment are not used, so the same tree is built for every
        // kind of server environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<CommandSourceStack> location =
                    Commands.literal("location");

            location.then(ConfigRegistration.serverNode());

            location.then(LocationRegistration.serverAddNode());
            location.then(LocationRegistration.serverListNode());
            location.then(LocationRegistration.serverShowNode());
            location.then(LocationRegistration.serverEditNode());

            location.then(TeleportRegistration.serverNode());
            location.then(GuideRegistration.serverNode());
            location.then(TrackRegistration.serverNode());
            // Sharing exists only in this server tree; the client tree registers no share node.
            location.then(ShareRegistration.serverNode());
            location.then(BiomeRegistration.serverNode());
            location.then(WaypointRegistration.serverNode());
            location.then(AdminRegistration.serverNode());

            location.then(HelpRegistration.serverNode());
            // Must come before dispatcher.register, because anything added to the builder after
            // that point would not reach the registered node.
            InspectRegistration.attachServer(location);

            dispatcher.register(location);
        });
    }
}
