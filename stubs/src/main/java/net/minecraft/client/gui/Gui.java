// Stand-in for Minecraft's Gui (not served by any registry here): chat, the open screen and the
// heads-up display; what it shows goes to the host's display.
package net.minecraft.client.gui;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud;
    private final BiConsumer<String, Component> display;
    private Screen screen;

    public Gui(BiConsumer<String, Component> display) {
        this.display = display;
        this.hud = new Hud(display);
    }

    public Screen screen() {
        return screen;
    }

    public void addChatMessage(Component message) {
        display.accept("chat", message);
    }
}
