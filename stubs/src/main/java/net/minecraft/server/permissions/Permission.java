// Stand-in for Minecraft's Permission (not served by any registry here): a command permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
