// Stand-in for Fabric API's PacketSender (not served by any registry here).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
