// Stand-in for Fabric API's ClientPlayNetworking (not served by any registry here): the client's
// payload receivers; payloads go out encoded through the registered codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the connected server has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.serverReceives(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        connection.send(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /** The payload types this client receives. */
    public static Set<Identifier> receiverTypes() {
        return RECEIVERS.keySet();
    }

    /** Decodes an arriving payload and hands it to its receiver; unknown types are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, CustomPayloadPacket packet) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.type());
        if (handler != null) {
            handler.receive(PayloadTypeRegistry.clientboundPlay().decode(packet), () -> client);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
