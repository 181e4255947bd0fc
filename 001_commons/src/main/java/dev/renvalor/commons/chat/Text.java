/*
 * Builds chat components with a single formatting applied. Errors default to red, successes to
 * green and info to white. Each category has overloads that take either a format template or a
 * ready component. Each category also has overloads that take a formatting override, where null
 * falls back to the category's default color.
 */
package dev.renvalor.commons.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Text {
    private Text() {}

    /**
     * Styles a copy, so the component passed in is not restyled itself.
     */
    public static MutableComponent styled(ChatFormatting formatting, Component component) {
        return component.copy().withStyle(formatting);
    }

    /**
     * String.format runs only when arguments are given. A template like "100%" with no arguments
     * is therefore used as is instead of throwing a format exception.
     */
    public static MutableComponent styled(ChatFormatting formatting, String template, Object... args) {
        return Component.literal(args.length > 0 ? String.format(template, args) : template).withStyle(formatting);
    }

    /**
     * Follows the same format-only-with-arguments rule as styled, but applies no style.
     */
    public static MutableComponent literal(String template, Object... args) {
        return Component.literal(args.length > 0 ? String.format(template, args) : template);
    }

    public static MutableComponent error(String template, Object... args) {
        return styled(ChatFormatting.RED, template, args);
    }

    /**
     * A null formatting falls back to RED, and the success and info overloads likewise fall back
     * to GREEN and WHITE.
     */
    public static MutableComponent error(ChatFormatting formatting, String template, Object... args) {
        return styled(formatting != null ? formatting : ChatFormatting.RED, template, args);
    }

    public static MutableComponent error(Component component) {
        return styled(ChatFormatting.RED, component);
    }

    public static MutableComponent error(ChatFormatting formatting, Component component) {
        return styled(formatting != null ? formatting : ChatFormatting.RED, component);
    }

    public static MutableComponent success(String template, Object... args) {
        return styled(ChatFormatting.GREEN, template, args);
    }

    public static MutableComponent success(ChatFormatting formatting, String template, Object... args) {
        return styled(formatting != null ? formatting : ChatFormatting.GREEN, template, args);
    }

    public static MutableComponent success(Component component) {
        return styled(ChatFormatting.GREEN, component);
    }

    public static MutableComponent success(ChatFormatting formatting, Component component) {
        return styled(formatting != null ? formatting : ChatFormatting.GREEN, component);
    }

    public static MutableComponent info(String template, Object... args) {
        return styled(ChatFormatting.WHITE, template, args);
    }

    public static MutableComponent info(ChatFormatting formatting, String template, Object... args) {
        return styled(formatting != null ? formatting : ChatFormatting.WHITE, template, args);
    }

    public static MutableComponent info(Component component) {
        return styled(ChatFormatting.WHITE, component);
    }

    public static MutableComponent info(ChatFormatting formatting, Component component) {
        return styled(formatting != null ? formatting : ChatFormatting.WHITE, component);
    }
}
