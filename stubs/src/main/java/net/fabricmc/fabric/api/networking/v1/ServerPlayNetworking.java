// Stand-in for Fabric API's ServerPlayNetworking (not served by any registry here): the server's
// payload receivers; payloads go out encoded through the registered codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the player's client has a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.clientReceives(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    /** The payload types a modded server receives. */
    public static Set<Identifier> receiverTypes() {
        return RECEIVERS.keySet();
    }

    /** Decodes an arriving payload and hands it to its receiver; unknown types are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, ServerPlayer player, CustomPayloadPacket packet) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type());
        if (handler != null) {
            CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(packet);
            handler.receive(payload, new Context() {
                @Override
                public ServerPlayer player() {
                    return player;
                }

                @Override
                public MinecraftServer server() {
                    return server;
                }
            });
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }
}
