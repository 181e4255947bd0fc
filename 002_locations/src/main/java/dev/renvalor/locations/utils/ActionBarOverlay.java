/*
 * Puts text on the action bar in two ways: it sends a ClientboundSetActionBarTextPacket to a
 * server player, or it sets the overlay message on the local client's HUD. Clearing on either side
 * sends an empty component.
 */
package dev.renvalor.locations.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** Utility helpers for action-bar UI. */
public final class ActionBarOverlay {
    public static final int REFRESH_TICKS = 20;

    private ActionBarOverlay() {
    }

    public static boolean shouldRefresh(long tickCount) {
        // True once every 20 ticks, for example at ticks 0, 20 and 40, which lets callers resend
        // at most once per 20 ticks.
        return tickCount % REFRESH_TICKS == 0;
    }

    public static void send(ServerPlayer player, Component message) {
        player.connection.send(new ClientboundSetActionBarTextPacket(message));
    }

    public static void clear(ServerPlayer player) {
        player.connection.send(new ClientboundSetActionBarTextPacket(Component.empty()));
    }

    /** Action-bar line only — not chat. */
    public static void setClient(Minecraft client, Component message) {
        // Returns without effect when there is no client or HUD, so clearClient is also a no-op
        // then.
        if (client == null || client.gui == null)
            return;
        client.gui.hud.setOverlayMessage(message, false);
    }

    public static void clearClient(Minecraft client) {
        setClient(client, Component.empty());
    }
}
