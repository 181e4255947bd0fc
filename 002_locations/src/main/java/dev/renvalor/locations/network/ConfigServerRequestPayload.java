/*
 * Carries a config request made of four strings, scope, action, prop and value, on the
 * locations:config_server_request channel.
 */
package dev.renvalor.locations.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ConfigServerRequestPayload(String scope, String action, String prop, String value)
        implements CustomPacketPayload {
    public static final Type<ConfigServerRequestPayload> TYPE = new Type<>(
            LocationsChannels.id("config_server_request"));
    /**
     * The four strings are written and read in declaration order, so the component order must
     * match at both ends of the connection. A peer built with a different order would decode the
     * values into the wrong fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigServerRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigServerRequestPayload::scope,
            ByteBufCodecs.STRING_UTF8, ConfigServerRequestPayload::action,
            ByteBufCodecs.STRING_UTF8, ConfigServerRequestPayload::prop,
            ByteBufCodecs.STRING_UTF8, ConfigServerRequestPayload::value,
            ConfigServerRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
