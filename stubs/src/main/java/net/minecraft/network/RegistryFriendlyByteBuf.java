// Stand-in for Minecraft's RegistryFriendlyByteBuf (not served by any registry here).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
