// Stand-in for Minecraft's ClientInformation (not served by any registry here): what the client
// told the server of itself.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
