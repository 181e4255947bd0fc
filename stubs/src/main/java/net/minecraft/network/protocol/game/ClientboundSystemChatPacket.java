// Stand-in for Minecraft's ClientboundSystemChatPacket (not served by any registry here): a
// system message, shown in chat or (overlay) on the action bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
