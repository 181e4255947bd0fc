// Stand-in for Minecraft's Screen (not served by any registry here).
package net.minecraft.client.gui.screens;

public class Screen {
}
