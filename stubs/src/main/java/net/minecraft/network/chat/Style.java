// Stand-in for Minecraft's Style (not served by any registry here): an immutable colour and
// click action.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and a click event in this stub; Minecraft's Style also carries bold, italic,
 * hover and more.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null);
    private final TextColor color;
    private final ClickEvent clickEvent;

    private Style(TextColor color, ClickEvent clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(ChatFormatting formatting) {
        return new Style(TextColor.fromLegacyFormat(formatting), clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, event);
    }

    Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, clickEvent != null ? clickEvent : base.clickEvent);
    }
}
