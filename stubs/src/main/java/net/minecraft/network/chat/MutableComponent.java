// Stand-in for Minecraft's MutableComponent (not served by any registry here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.ComponentContents;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Formats that are not colours, such as bold or italic, leave the style unchanged in this
     * stub, unlike Minecraft, which applies them.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        style = formatting.isColor() ? style.withColor(formatting) : style;
        return this;
    }

    /** The given style wins where it sets something; what it leaves unset keeps this one's. */
    public MutableComponent withStyle(Style other) {
        style = other.applyTo(style);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
