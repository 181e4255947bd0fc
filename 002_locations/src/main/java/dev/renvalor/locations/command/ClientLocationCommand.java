/*
 * Builds the client-side /location command tree and registers it each time the client command
 * registration event fires. Each feature area adds its own subcommand node under one shared
 * literal root. Inspection is attached differently: it receives the root builder rather than
 * returning a node. After the tree is registered with the dispatcher, the client registrar is
 * synced against the running client instance.
 */
package dev.renvalor.locations.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.admin.AdminRegistration;
import dev.renvalor.locations.command.biome.ClientBiomeRegistration;
import dev.renvalor.locations.command.config.ConfigRegistration;
import dev.renvalor.locations.command.guide.GuideRegistration;
import dev.renvalor.locations.command.help.HelpRegistration;
import dev.renvalor.locations.command.inspect.InspectRegistration;
import dev.renvalor.locations.command.location.ClientLocationCommandRegistrar;
import dev.renvalor.locations.command.location.LocationRegistration;
import dev.renvalor.locations.command.teleport.TeleportRegistration;
import dev.renvalor.locations.command.track.TrackRegistration;
import dev.renvalor.locations.command.waypoint.WaypointRegistration;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

public final class ClientLocationCommand {
    private ClientLocationCommand() {
    }

    public static void register() {
        // The lambda runs each time the event fires, so the whole tree is rebuilt from fresh
        // builders instead of being reused.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) -> {

            LiteralArgumentBuilder<FabricClientCommandSource> location =
                    ClientCommands.literal("location");

            location.then(ConfigRegistration.unifiedClientConfigNode());

            location.then(LocationRegistration.clientAddNode());
            location.then(LocationRegistration.clientListNode());
            location.then(LocationRegistration.clientEditNode());
            location.then(LocationRegistration.clientShowNode());

            location.then(TeleportRegistration.clientNode());
            location.then(GuideRegistration.clientNode());
            location.then(TrackRegistration.clientNode());
            location.then(ClientBiomeRegistration.clientNode());
            location.then(WaypointRegistration.clientNode());
            location.then(AdminRegistration.clientNode());

            location.then(HelpRegistration.clientNode());
            // Receives the root builder itself, so it can add children directly. It has to run
            // before dispatcher.register, because Brigadier builds the node from the builder at
            // registration time and later changes would not be included.
            InspectRegistration.attachClient(location);

            dispatcher.register(location);
            // Runs only after dispatcher.register, so the sync works against the finished command
            // tree.
            ClientLocationCommandRegistrar.syncAfterCommandRegistration(Minecraft.getInstance());
        });
    }
}
