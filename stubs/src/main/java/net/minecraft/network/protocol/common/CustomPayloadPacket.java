// Stand-in for Minecraft's custom payload packets (not served by any registry here): a payload as
// it travels, its type id and the bytes its codec wrote.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record CustomPayloadPacket(Identifier type, byte[] data) implements Packet<Object> {
}
