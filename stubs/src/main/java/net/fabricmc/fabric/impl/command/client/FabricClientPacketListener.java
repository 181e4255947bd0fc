// Stand-in for Fabric API (not served by any registry here): ClientPacketListener as Fabric's
// mixin leaves it, remembering the last command tree the server sent.
package net.fabricmc.fabric.impl.command.client;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.resources.Identifier;

public class FabricClientPacketListener extends ClientPacketListener implements ClientCommandInternals.LastReceivedCommandsPacketAccessor {
    public FabricClientPacketListener(Minecraft minecraft, Consumer<Packet<?>> toServer, Set<Identifier> serverReceivers,
                                      ClientWaypointManager waypointManager) {
        super(minecraft, toServer, serverReceivers, waypointManager);
    }

    @Override
    public ClientboundCommandsPacket fabric_api$getLastReceivedCommandsPacket() {
        return lastCommandsPacket();
    }
}
