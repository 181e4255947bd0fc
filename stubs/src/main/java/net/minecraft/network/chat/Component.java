// Stand-in for Minecraft's Component (not served by any registry here): chat text made of a
// literal or translatable part, a style and appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

import net.minecraft.network.chat.contents.ComponentContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** The text as the local language shows it, siblings included. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}
