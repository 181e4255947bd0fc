package dev.renvalor.commons.network;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Helpers for sending execution requests between client and server through custom payloads.
 *
 * <p>Client-to-server requests are only sent when the connection is singleplayer
 * ({@link Minecraft#hasSingleplayerServer()}) or the handshake reported a compatible modded server.</p>
 */
public final class ExecutionRouter {
    private ExecutionRouter() {
    }

    /**
     * Outcome of a client-to-server request.
     */
    public enum ClientToServerResult {
        /**
         * Request payload was sent.
         */
        REQUEST_SENT,
        /**
         * Client has no connection.
         */
        NO_CONNECTION,
        /**
         * Handshake is still pending; remote execution should be deferred.
         */
        HANDSHAKE_PENDING,
        /**
         * Server is not modded and remote execution is unavailable.
         */
        UNMODDED_SERVER,
        /**
         * Server has an incompatible modded version.
         */
        VERSION_MISMATCH,
        /**
         * Server does not currently advertise support for this payload channel.
         */
        CHANNEL_UNAVAILABLE,
        /**
         * Payload send call failed at runtime.
         */
        SEND_FAILED
    }

    /**
     * Outcome of a server-to-client request.
     */
    public enum ServerToClientResult {
        /**
         * Request payload was sent.
         */
        REQUEST_SENT,
        /**
         * Payload send call failed at runtime.
         */
        SEND_FAILED
    }

    /**
     * Sends a server-executing payload only when the connection is safe for remote execution.
     *
     * <p>Returns {@link ClientToServerResult#NO_CONNECTION} when the client is not connected. In singleplayer
     * the payload is sent without checking the handshake. When a handshake is still pending,
     * returns {@link ClientToServerResult#HANDSHAKE_PENDING}.</p>
     *
     * @param client Minecraft client instance
     * @param handshakeStatus latest known handshake status, or {@code null} when unknown
     * @param payloadType channel/payload type to send when appropriate
     * @param payloadFactory creates the payload instance to send
     * @return send/deferred/unavailable result
     */
    public static <P extends CustomPacketPayload> ClientToServerResult requestServerExecution(Minecraft client,
                                                                                               ClientHandshakeStatus handshakeStatus,
                                                                                               CustomPacketPayload.Type<P> payloadType,
                                                                                               Supplier<P> payloadFactory) {
        // Checked before singleplayer, so an integrated world without a connection still reports
        // NO_CONNECTION.
        if (client.getConnection() == null) {
            return ClientToServerResult.NO_CONNECTION;
        }

        // Singleplayer skips the handshake, matching HandshakeCoordinator, which marks
        // singleplayer as MODDED_SERVER on join.
        if (client.hasSingleplayerServer()) {
            return sendToServer(payloadType, payloadFactory);
        }

        // An unknown status is treated as still pending, so the request is deferred rather than
        // sent or refused.
        ClientHandshakeStatus resolvedStatus = handshakeStatus == null ? ClientHandshakeStatus.AWAITING_RESPONSE : handshakeStatus;
        if (resolvedStatus == ClientHandshakeStatus.MODDED_SERVER) {
            return sendToServer(payloadType, payloadFactory);
        }
        if (resolvedStatus == ClientHandshakeStatus.AWAITING_RESPONSE
            || resolvedStatus == ClientHandshakeStatus.IDLE) {
            return ClientToServerResult.HANDSHAKE_PENDING;
        }
        if (resolvedStatus == ClientHandshakeStatus.VERSION_MISMATCH) {
            return ClientToServerResult.VERSION_MISMATCH;
        }
        // Only UNMODDED_SERVER can reach this point.
        return ClientToServerResult.UNMODDED_SERVER;
    }

    /**
     * Sends a client-targeted payload from server-side command execution.
     *
     * @param player target server player
     * @param payload send payload
     * @return send result
     */
    public static ServerToClientResult requestClientExecution(ServerPlayer player, CustomPacketPayload payload) {
        try {
            // Any runtime failure becomes SEND_FAILED. The exception is discarded, so callers get
            // no cause.
            ServerPlayNetworking.send(player, payload);
            return ServerToClientResult.REQUEST_SENT;
        } catch (RuntimeException ignored) {
            return ServerToClientResult.SEND_FAILED;
        }
    }

    private static <P extends CustomPacketPayload> ClientToServerResult sendToServer(CustomPacketPayload.Type<P> payloadType,
                                                                                     Supplier<P> payloadFactory) {
        // Checked even in singleplayer and on modded servers. A channel the server does not accept
        // gives CHANNEL_UNAVAILABLE, and the factory is never called.
        if (!ClientPlayNetworking.canSend(payloadType)) {
            return ClientToServerResult.CHANNEL_UNAVAILABLE;
        }
        try {
            // The factory runs only after sending is allowed. Exceptions it throws also become
            // SEND_FAILED.
            ClientPlayNetworking.send(payloadFactory.get());
            return ClientToServerResult.REQUEST_SENT;
        } catch (RuntimeException ignored) {
            return ClientToServerResult.SEND_FAILED;
        }
    }
}
