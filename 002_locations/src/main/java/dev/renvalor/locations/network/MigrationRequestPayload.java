/*
 * Carries a token, a profile name and that profile's locations on the locations:migration_request
 * channel. The location list travels as one JSON string built with Gson.
 */
package dev.renvalor.locations.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.renvalor.locations.data.Location;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MigrationRequestPayload(String token, String profileName, List<Location> locations)
        implements CustomPacketPayload {
    public static final Type<MigrationRequestPayload> TYPE = new Type<>(
            LocationsChannels.id("migration_request"));
    /**
     * One shared Gson instance serves both the encoder and the decoder.
     */
    private static final Gson GSON = new Gson();
    public static final StreamCodec<RegistryFriendlyByteBuf, MigrationRequestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.token());
                buf.writeUtf(payload.profileName());
                // The whole list goes out as one UTF string, so on decode it is limited by
                // readUtf's default maximum length.
                buf.writeUtf(GSON.toJson(payload.locations()));
            },
            buf -> {
                String token = buf.readUtf();
                String name = buf.readUtf();
                // The TypeToken keeps the element type, so Gson builds Location objects rather
                // than generic maps.
                List<Location> locs = GSON.fromJson(buf.readUtf(), new TypeToken<List<Location>>() {}.getType());
                // Gson returns null for empty input or JSON null, and the decoder replaces that
                // with an empty list.
                return new MigrationRequestPayload(token, name, locs != null ? locs : new ArrayList<>());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
