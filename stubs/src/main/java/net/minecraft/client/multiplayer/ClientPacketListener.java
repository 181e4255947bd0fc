// Stand-in for Minecraft's ClientPacketListener (not served by any registry here): the client's
// end of its connection, with the merged command tree used for suggestions; typed commands go
// to the client commands first (as Fabric has it), the rest to the server.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private static final ClientboundCommandsPacket.NodeBuilder<SharedSuggestionProvider> COMMAND_NODE_BUILDER =
            new ClientboundCommandsPacket.NodeBuilder<>() {
            };
    /**
     * Registries and features are fixed here, the built-in set and an empty flag set, where the
     * game takes both from the server it joined.
     */
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.BUILTIN;
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();
    private CommandDispatcher<SharedSuggestionProvider> commands = new CommandDispatcher<>();
    private final ClientSuggestionProvider suggestionsProvider;
    private final ClientWaypointManager waypointManager;
    private final Consumer<Packet<?>> toServer;
    private final Set<Identifier> serverReceivers;
    private ClientboundCommandsPacket lastCommandsPacket;

    public ClientPacketListener(Minecraft minecraft, Consumer<Packet<?>> toServer, Set<Identifier> serverReceivers,
                                ClientWaypointManager waypointManager) {
        this.suggestionsProvider = new ClientSuggestionProvider(minecraft);
        this.toServer = toServer;
        this.serverReceivers = serverReceivers;
        this.waypointManager = waypointManager;
    }

    @SuppressWarnings("unchecked")
    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return (CommandDispatcher<ClientSuggestionProvider>) (Object) commands;
    }

    public ClientSuggestionProvider getSuggestionsProvider() {
        return suggestionsProvider;
    }

    public ClientWaypointManager getWaypointManager() {
        return waypointManager;
    }

    public void sendCommand(String command) {
        if (!ClientCommandInternals.executeCommand(command)) {
            toServer.accept(new ServerboundChatCommandPacket(command));
        }
    }

    public void send(Packet<?> packet) {
        toServer.accept(packet);
    }

    /** True when the server has a receiver for the payload type. */
    public boolean serverReceives(Identifier payloadType) {
        return serverReceivers.contains(payloadType);
    }

    @SuppressWarnings("unchecked")
    public void handleCommands(ClientboundCommandsPacket packet) {
        // No hop to the client thread happens first, unlike the game, which reposts the packet to
        // its main thread before applying it.
        lastCommandsPacket = packet;
        CommandBuildContext context = CommandBuildContext.simple(registryAccess, enabledFeatures);
        commands = new CommandDispatcher<>(packet.getRoot(context, COMMAND_NODE_BUILDER));
        ClientCommandInternals.onCommandTree((CommandDispatcher<FabricClientCommandSource>) (Object) commands, suggestionsProvider, context);
    }

    protected ClientboundCommandsPacket lastCommandsPacket() {
        return lastCommandsPacket;
    }
}
