// Stand-in for Fabric API's PayloadTypeRegistry (not served by any registry here): the codec of
// each payload type, per direction; a type may be registered once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@SuppressWarnings("unchecked")
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    /**
     * Fabric also offers registries for the configuration phase; only the play ones exist here.
     */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered!");
        }
        return new CustomPacketPayload.TypeAndCodec<>(type, codec);
    }

    /** The payload as it travels: its type and the bytes its codec writes. Unregistered types cannot be sent. */
    public CustomPayloadPacket encode(CustomPacketPayload payload) {
        // Encoding and decoding are this stub's own; Fabric's registry only records each type's
        // codec and leaves the bytes to the game's networking.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec(payload.type().id()).encode((B) buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return new CustomPayloadPacket(payload.type().id(), data);
    }

    public CustomPacketPayload decode(CustomPayloadPacket packet) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeBytes(packet.data());
        return codec(packet.type()).decode((B) buf);
    }

    @SuppressWarnings("unchecked")
    private StreamCodec<B, CustomPacketPayload> codec(Identifier type) {
        StreamCodec<? super B, ? extends CustomPacketPayload> codec = codecs.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered");
        }
        return (StreamCodec<B, CustomPacketPayload>) codec;
    }
}
