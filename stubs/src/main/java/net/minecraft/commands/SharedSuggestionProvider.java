// Stand-in for Minecraft's SharedSuggestionProvider (not served by any registry here).
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
