/*
 * Checks the client side of the mod handshake by firing Fabric's connection, networking and tick
 * listeners by hand against a client built in the test. One coordinator lives through three
 * connections in a row: a pong with a compatible version, a pong with an incompatible version, and
 * no pong at all until the timeout runs out. Its status is checked after each step, and the
 * callbacks it fires are collected in order. A second test pins down the version rule: only the
 * major and minor parts must match.
 */
package dev.renvalor.commons.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renvalor.commons.runtime.VersionCompatibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The client's handshake outcome: modded, version mismatch, or unmodded once the ticks run out. */
class HandshakeCoordinatorTest {
    /**
     * Ping and pong share one record. The pong flag is not written to the wire; the codec that
     * reads a payload sets it, so the channel decides which kind a decoded Hello is.
     */
    record Hello(String modVersion, boolean pong) implements CustomPacketPayload, VersionedPayload {
        static final Type<Hello> PING = new Type<>(Identifier.fromNamespaceAndPath("test", "ping"));
        static final Type<Hello> PONG = new Type<>(Identifier.fromNamespaceAndPath("test", "pong"));
        static final StreamCodec<RegistryFriendlyByteBuf, Hello> PING_CODEC =
                StreamCodec.of((buf, hello) -> buf.writeUtf(hello.modVersion()), buf -> new Hello(buf.readUtf(), false));
        static final StreamCodec<RegistryFriendlyByteBuf, Hello> PONG_CODEC =
                StreamCodec.of((buf, hello) -> buf.writeUtf(hello.modVersion()), buf -> new Hello(buf.readUtf(), true));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            // The flag chooses the payload type, so encoding a Hello built with pong = true sends
            // it on the pong channel.
            return pong ? PONG : PING;
        }
    }

    @Test
    void outcomes() {
        List<String> seen = new ArrayList<>();
        // With a timeout of 3, the third tick without a pong is the one that ends the wait.
        HandshakeCoordinator<Hello> coordinator = HandshakeCoordinator.<Hello>builder()
                .pingType(Hello.PING, Hello.PING_CODEC, () -> new Hello("1.2.0", false))
                .pongType(Hello.PONG, Hello.PONG_CODEC, () -> new Hello("1.2.0", true))
                .modVersion("1.2.0")
                .timeoutTicks(3)
                .onModdedServer((client, server) -> seen.add("modded " + server))
                .onVersionMismatch((client, server) -> seen.add("mismatch " + server))
                .onUnmoddedServer(() -> seen.add("unmodded"))
                .build();
        // Both sides register, so the ping and pong types are known when pong() encodes a payload
        // through the registry.
        coordinator.registerServerListeners();
        coordinator.registerClientListeners();
        // The client needs a connection and a level so the JOIN listeners can send the ping and
        // the tick checks can run. Packets it sends go to a lambda that drops them.
        Minecraft client = new Minecraft(new Gui((kind, text) -> { }));
        client.setConnection(new ClientPacketListener(client, packet -> { }, Set.of(), null));
        client.level = new ClientLevel(Level.OVERWORLD, 10);

        join(client);
        assertEquals(ClientHandshakeStatus.AWAITING_RESPONSE, coordinator.status());
        // The server's 1.2.7 and the client's 1.2.0 share major and minor 1.2, so this pong counts
        // as a modded server.
        pong(client, "1.2.7");
        assertEquals(ClientHandshakeStatus.MODDED_SERVER, coordinator.status());

        // Disconnecting resets the coordinator, so the next join starts again from
        // AWAITING_RESPONSE.
        disconnectAndJoin(client);
        // 1.3.0 differs in the minor part from 1.2.0, so this is a mismatch.
        pong(client, "1.3.0");
        assertEquals(ClientHandshakeStatus.VERSION_MISMATCH, coordinator.status());

        disconnectAndJoin(client);
        // Each step moves the level's game time forward by one and then fires END_CLIENT_TICK, so
        // time and tick events stay in step. After two of three ticks the client is still waiting.
        for (int tick = 0; tick < 2; tick++) {
            client.level.setGameTime(client.level.getGameTime() + 1);
            ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            assertEquals(ClientHandshakeStatus.AWAITING_RESPONSE, coordinator.status());
        }
        client.level.setGameTime(client.level.getGameTime() + 1);
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
        assertEquals(ClientHandshakeStatus.UNMODDED_SERVER, coordinator.status());
        // Each outcome fired its callback once, in the order the connections happened.
        assertEquals(List.of("modded 1.2.7", "mismatch 1.3.0", "unmodded"), seen);
    }

    private static void join(Minecraft client) {
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(client.getConnection(), null, client));
    }

    private static void disconnectAndJoin(Minecraft client) {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(client.getConnection(), client));
        join(client);
    }

    private static void pong(Minecraft client, String serverVersion) {
        // The payload is encoded as the server would send it, then delivered to the client's
        // receive path.
        ClientPlayNetworking.receive(client, PayloadTypeRegistry.clientboundPlay().encode(new Hello(serverVersion, true)));
    }

    @Test
    void onlyMajorAndMinorMustMatch() {
        assertTrue(VersionCompatibility.isCompatible("1.20.1", "1.20.6"));
        assertFalse(VersionCompatibility.isCompatible("1.21.0", "1.20.6"));
        // A suffix such as -SNAPSHOT makes a version not comparable, and a one-part version is
        // never compatible, even with itself.
        assertFalse(VersionCompatibility.isCompatible("1.0-SNAPSHOT", "1.0.0"));
        assertFalse(VersionCompatibility.isCompatible("1", "1"));
        assertEquals(1, VersionCompatibility.compareMinor("1.3.0", "1.2.9"));
        // compareMinor gives 1 when the first version's minor is higher, and 0 when either side
        // cannot be parsed.
        assertEquals(0, VersionCompatibility.compareMinor("x", "1.2"));
    }
}
