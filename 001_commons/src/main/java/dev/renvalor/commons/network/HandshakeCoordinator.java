package dev.renvalor.commons.network;

import dev.renvalor.commons.runtime.VersionCompatibility;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reusable client/server ping-pong handshake for optional server-presence detection.
 *
 * <p>Use one coordinator per payload family. Consumer mods supply their own play-state packet types and
 * compatibility callbacks, while this class owns registration, packet replies, timeout ticks, status state,
 * and disconnect cleanup.</p>
 *
 * @param <P> base custom payload type used for both ping and pong
 */
public final class HandshakeCoordinator<P extends CustomPacketPayload> {
    /**
     * At the normal 20 ticks per second this is about two seconds.
     */
    private static final int DEFAULT_TIMEOUT_TICKS = 40;

    private final CustomPacketPayload.Type<P> pingType;
    private final StreamCodec<RegistryFriendlyByteBuf, P> pingCodec;
    private final Supplier<P> pingFactory;
    private final CustomPacketPayload.Type<P> pongType;
    private final StreamCodec<RegistryFriendlyByteBuf, P> pongCodec;
    private final Supplier<P> pongFactory;
    private final String modVersion;
    private final int timeoutTicks;
    private final BiConsumer<String, String> onModdedServer;
    private final BiConsumer<String, String> onVersionMismatch;
    private final Runnable onUnmoddedServer;
    private final BiConsumer<P, ServerPlayer> onServerPingReceived;

    /**
     * Only status is volatile, so status() sees the latest value from any thread;
     * handshakeDeadlineTick has no such guarantee.
     */
    private volatile ClientHandshakeStatus status = ClientHandshakeStatus.IDLE;
    /**
     * -1 means no deadline is armed. tick() arms one lazily while awaiting a response.
     */
    private int handshakeDeadlineTick = -1;

    /**
     * The listeners read these fields, so setters take effect on the next event without
     * registering again. A null value disables that callback.
     */
    private BiConsumer<String, String> effectiveOnModdedServer;
    private BiConsumer<String, String> effectiveOnVersionMismatch;
    private Runnable effectiveOnUnmoddedServer;
    private BiConsumer<P, ServerPlayer> effectiveOnServerPingReceived;

    private HandshakeCoordinator(Builder<P> builder) {
        this.pingType = builder.pingType;
        this.pingCodec = builder.pingCodec;
        this.pingFactory = builder.pingFactory;
        this.pongType = builder.pongType;
        this.pongCodec = builder.pongCodec;
        this.pongFactory = builder.pongFactory;
        this.modVersion = builder.modVersion;
        this.timeoutTicks = builder.timeoutTicks;
        this.onModdedServer = builder.onModdedServer;
        this.onVersionMismatch = builder.onVersionMismatch;
        this.onUnmoddedServer = builder.onUnmoddedServer;
        this.onServerPingReceived = builder.onServerPingReceived;

        this.effectiveOnModdedServer = builder.onModdedServer;
        this.effectiveOnVersionMismatch = builder.onVersionMismatch;
        this.effectiveOnUnmoddedServer = builder.onUnmoddedServer;
        this.effectiveOnServerPingReceived = builder.onServerPingReceived;
    }

    /**
     * Overrides the modded-server callback after construction.
     *
     * @param callback callback receiving the local client version and detected server version
     */
    public void setOnModdedServer(BiConsumer<String, String> callback) {
        this.effectiveOnModdedServer = callback;
    }

    /**
     * Overrides the version-mismatch callback after construction.
     *
     * @param callback callback receiving the local client version and detected server version
     */
    public void setOnVersionMismatch(BiConsumer<String, String> callback) {
        this.effectiveOnVersionMismatch = callback;
    }

    /**
     * Overrides the timeout callback after construction.
     *
     * @param callback callback invoked when the handshake deadline passes without a pong
     */
    public void setOnUnmoddedServer(Runnable callback) {
        this.effectiveOnUnmoddedServer = callback;
    }

    /**
     * Overrides the server ping-received callback after construction.
     *
     * @param callback callback receiving the received ping payload and sender
     */
    public void setOnServerPingReceived(BiConsumer<P, ServerPlayer> callback) {
        this.effectiveOnServerPingReceived = callback;
    }

    /**
     * Returns the latest known client-side handshake status.
     */
    public ClientHandshakeStatus status() {
        return this.status;
    }

    /**
     * Registers common and server-side payload receivers for the handshake.
     *
     * <p>Call from the mod environment where both common payload types and server receivers are available.</p>
     */
    public void registerServerListeners() {
        // Payload types are registered only here, and registerClientListeners registers none, so
        // this must have run before the client receiver is added.
        PayloadTypeRegistry.serverboundPlay().register(this.pingType, this.pingCodec);
        PayloadTypeRegistry.clientboundPlay().register(this.pongType, this.pongCodec);

        ServerPlayNetworking.registerGlobalReceiver(this.pingType, (payload, context) -> {
            // The callback runs before the reply and cannot suppress it. Every ping, repeated ones
            // included, gets a pong.
            if (this.effectiveOnServerPingReceived != null) {
                this.effectiveOnServerPingReceived.accept(payload, context.player());
            }
            ServerPlayNetworking.send(context.player(), this.pongFactory.get());
        });
    }

    /**
     * Registers client-side pong, join, disconnect, and tick listeners for the handshake.
     *
     * <p>Call from the client environment.</p>
     */
    public void registerClientListeners() {
        ClientPlayNetworking.registerGlobalReceiver(this.pongType, (payload, context) -> {
            // A pong that does not implement VersionedPayload is treated as carrying the local
            // version.
            String serverVersion = resolveServerVersion(payload);
            if (VersionCompatibility.isCompatible(this.modVersion, serverVersion)) {
                // The receiver does not check the current status, so a pong arriving after the
                // timeout still replaces UNMODDED_SERVER and fires the matching callback.
                this.status = ClientHandshakeStatus.MODDED_SERVER;
                // Clearing the deadline keeps any later timeout check disarmed.
                this.handshakeDeadlineTick = -1;
                if (this.effectiveOnModdedServer != null) {
                    this.effectiveOnModdedServer.accept(this.modVersion, serverVersion);
                }
            } else {
                this.status = ClientHandshakeStatus.VERSION_MISMATCH;
                this.handshakeDeadlineTick = -1;
                if (this.effectiveOnVersionMismatch != null) {
                    this.effectiveOnVersionMismatch.accept(this.modVersion, serverVersion);
                }
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Singleplayer is marked modded without a ping, and the callback receives the local
            // version for both arguments.
            if (client.hasSingleplayerServer()) {
                this.status = ClientHandshakeStatus.MODDED_SERVER;
                this.handshakeDeadlineTick = -1;
                if (this.effectiveOnModdedServer != null) {
                    this.effectiveOnModdedServer.accept(this.modVersion, this.modVersion);
                }
                return;
            }
            // A result already known survives a repeated JOIN. Only DISCONNECT resets to IDLE and
            // so causes a fresh ping.
            if (this.status == ClientHandshakeStatus.MODDED_SERVER || this.status == ClientHandshakeStatus.VERSION_MISMATCH) {
                return;
            }
            // Status and deadline are set before the ping goes out, so a pong handled right after
            // sending cannot be overwritten by them.
            this.status = ClientHandshakeStatus.AWAITING_RESPONSE;
            // Example: game time 1000 with a 40-tick timeout gives deadline 1040. With no level
            // yet this is -1, and tick() arms it on the first tick that has one.
            this.handshakeDeadlineTick = client.level != null
                ? (int) (client.level.getGameTime() + this.timeoutTicks) : -1;
            ClientPlayNetworking.send(this.pingFactory.get());
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            this.status = ClientHandshakeStatus.IDLE;
            this.handshakeDeadlineTick = -1;
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
    }

    private void tick(Minecraft client) {
        // Only AWAITING_RESPONSE needs work, so the timeout fires at most once per attempt because
        // status leaves that state here.
        if (this.status != ClientHandshakeStatus.AWAITING_RESPONSE) {
            return;
        }
        if (client.level == null) {
            return;
        }
        // A lazily armed deadline counts from the first tick that has a level, not from when the
        // ping was sent.
        if (this.handshakeDeadlineTick < 0) {
            this.handshakeDeadlineTick = (int) (client.level.getGameTime() + this.timeoutTicks);
            return;
        }
        // Deadline and current time both come from the level's game time, never wall-clock time.
        if (client.level.getGameTime() < this.handshakeDeadlineTick) {
            return;
        }
        this.status = ClientHandshakeStatus.UNMODDED_SERVER;
        this.handshakeDeadlineTick = -1;
        if (this.effectiveOnUnmoddedServer != null) {
            this.effectiveOnUnmoddedServer.run();
        }
    }

    private String resolveServerVersion(P payload) {
        if (payload instanceof VersionedPayload versioned) {
            return versioned.modVersion();
        }
        return this.modVersion;
    }

    /**
     * Creates a new handshake builder.
     *
     * @param <P> base custom payload type used for both ping and pong
     */
    public static <P extends CustomPacketPayload> Builder<P> builder() {
        return new Builder<>();
    }

    /**
     * Builder for {@link HandshakeCoordinator}.
     *
     * @param <P> base custom payload type used for both ping and pong
     */
    public static final class Builder<P extends CustomPacketPayload> {
        private CustomPacketPayload.Type<P> pingType;
        private StreamCodec<RegistryFriendlyByteBuf, P> pingCodec;
        private Supplier<P> pingFactory;
        private CustomPacketPayload.Type<P> pongType;
        private StreamCodec<RegistryFriendlyByteBuf, P> pongCodec;
        private Supplier<P> pongFactory;
        private String modVersion;
        private int timeoutTicks = DEFAULT_TIMEOUT_TICKS;
        private BiConsumer<String, String> onModdedServer;
        private BiConsumer<String, String> onVersionMismatch;
        private Runnable onUnmoddedServer;
        private BiConsumer<P, ServerPlayer> onServerPingReceived;

        private Builder() {
        }

        /**
         * Configures the client-sent handshake ping payload.
         *
         * @param type payload type used by the client-sent ping
         * @param codec stream codec for the ping payload
         * @param factory creates ping payload instances
         */
        public Builder<P> pingType(CustomPacketPayload.Type<P> type, StreamCodec<RegistryFriendlyByteBuf, P> codec, Supplier<P> factory) {
            this.pingType = type;
            this.pingCodec = codec;
            this.pingFactory = factory;
            return this;
        }

        /**
         * Configures the server-sent handshake pong payload.
         *
         * @param type payload type used by the server replies
         * @param codec stream codec for the pong payload
         * @param factory creates pong payload instances
         */
        public Builder<P> pongType(CustomPacketPayload.Type<P> type, StreamCodec<RegistryFriendlyByteBuf, P> codec, Supplier<P> factory) {
            this.pongType = type;
            this.pongCodec = codec;
            this.pongFactory = factory;
            return this;
        }

        /**
         * Sets the local version string compared against the server pong payload or singleplayer result.
         *
         * @param version local mod/session version
         */
        public Builder<P> modVersion(String version) {
            this.modVersion = version;
            return this;
        }

        /**
         * Sets how many client ticks to wait for a pong after sending the ping.
         *
         * @param ticks timeout in client ticks; must be positive or the timeout callback fires immediately
         */
        public Builder<P> timeoutTicks(int ticks) {
            this.timeoutTicks = ticks;
            return this;
        }

        /**
         * Sets the callback invoked for compatible modded servers.
         *
         * @param callback receives local client version and detected server version
         */
        public Builder<P> onModdedServer(BiConsumer<String, String> callback) {
            this.onModdedServer = callback;
            return this;
        }

        /**
         * Sets the callback invoked when the server is modded but incompatible with the local version.
         *
         * @param callback receives local client version and detected server version
         */
        public Builder<P> onVersionMismatch(BiConsumer<String, String> callback) {
            this.onVersionMismatch = callback;
            return this;
        }

        /**
         * Sets the callback invoked when no handshake response arrives before timeout.
         *
         * @param callback callback invoked when no pong is received
         */
        public Builder<P> onUnmoddedServer(Runnable callback) {
            this.onUnmoddedServer = callback;
            return this;
        }

        /**
         * Sets a server-side callback invoked before replying with the pong payload.
         *
         * @param callback receives the received ping payload and sender before the pong response is sent
         */
        public Builder<P> onServerPingReceived(BiConsumer<P, ServerPlayer> callback) {
            this.onServerPingReceived = callback;
            return this;
        }

        /**
         * Builds a new {@link HandshakeCoordinator}.
         *
         * @throws NullPointerException if required fields (pingType, pingCodec, pingFactory, pongType,
         *         pongCodec, pongFactory, modVersion) are not configured
         */
        public HandshakeCoordinator<P> build() {
            // Only the payload wiring and version are required; every callback may stay null and
            // is then skipped.
            Objects.requireNonNull(this.pingType, "pingType is required");
            Objects.requireNonNull(this.pingCodec, "pingCodec is required");
            Objects.requireNonNull(this.pingFactory, "pingFactory is required");
            Objects.requireNonNull(this.pongType, "pongType is required");
            Objects.requireNonNull(this.pongCodec, "pongCodec is required");
            Objects.requireNonNull(this.pongFactory, "pongFactory is required");
            Objects.requireNonNull(this.modVersion, "modVersion is required");
            return new HandshakeCoordinator<>(this);
        }
    }
}
