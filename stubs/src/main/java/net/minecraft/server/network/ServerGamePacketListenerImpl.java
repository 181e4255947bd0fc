// Stand-in for Minecraft's ServerGamePacketListenerImpl (not served by any registry here): the
// server's end of a player's connection; the host decides where sent packets go and which
// payload types the client at the other end receives.
package net.minecraft.server.network;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<Packet<?>> sink;
    private final Set<Identifier> clientReceivers;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Packet<?>> sink, Set<Identifier> clientReceivers) {
        this.player = player;
        this.sink = sink;
        this.clientReceivers = clientReceivers;
    }

    public void send(Packet<?> packet) {
        sink.accept(packet);
    }

    public boolean clientReceives(Identifier payloadType) {
        return clientReceivers.contains(payloadType);
    }
}
