// Stand-in for Minecraft's Packet (not served by any registry here): something sent over a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
