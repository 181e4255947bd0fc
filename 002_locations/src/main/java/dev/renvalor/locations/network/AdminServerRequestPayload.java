/*
 * Carries an admin request made of four strings, action, player, perm and value, on the
 * locations:admin_server_request channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AdminServerRequestPayload(String action, String player, String perm, String value)
        implements CustomPacketPayload {
    public static final Type<AdminServerRequestPayload> TYPE = new Type<>(
            LocationsChannels.id("admin_server_request"));
    /**
     * The codec writes the four fields as UTF-8 strings in declaration order and reads them back
     * in the same order. If one side's order changes and the other's does not, the fields land in
     * the wrong components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminServerRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AdminServerRequestPayload::action,
            ByteBufCodecs.STRING_UTF8, AdminServerRequestPayload::player,
            ByteBufCodecs.STRING_UTF8, AdminServerRequestPayload::perm,
            ByteBufCodecs.STRING_UTF8, AdminServerRequestPayload::value,
            AdminServerRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
