// Stand-in for Minecraft's ServerboundChatCommandPacket (not served by any registry here): a
// command the player typed, without its slash.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandPacket(String command) implements Packet<Object> {
}
