// Stand-in for Minecraft's AbstractContainerScreen (not served by any registry here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public abstract class AbstractContainerScreen<T> extends Screen {
}
