// Stand-in for Minecraft's heads-up display (not served by any registry here): action bar and titles.
package net.minecraft.client.gui;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

public class Hud {
    private final BiConsumer<String, Component> display;

    Hud(BiConsumer<String, Component> display) {
        this.display = display;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        display.accept("actionbar", message);
    }

    public void setTitle(Component title) {
        display.accept("title", title);
    }

    public void setSubtitle(Component subtitle) {
        display.accept("subtitle", subtitle);
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
    }
}
