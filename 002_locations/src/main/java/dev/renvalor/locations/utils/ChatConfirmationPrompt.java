/*
 * Builds one chat line made of the question, a green Yes link that runs the given command, and a
 * red No link with an empty command, joined by single spaces. Both labels come from translation
 * keys and are flattened to plain strings with getString before being passed to Format.actionLink.
 */
package dev.renvalor.locations.utils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shared Yes/No chat confirmation with action links. */
public final class ChatConfirmationPrompt {

    private ChatConfirmationPrompt() {
    }

    public static MutableComponent yesNoQuestion(Component question, String yesRunCommand) {
        return Component.empty()
                .append(question)
                .append(Format.literal(" "))
                .append(Format.actionLink(
                        Component.translatable("locations.label.yes").getString(),
                        ChatFormatting.GREEN,
                        yesRunCommand,
                        true))
                .append(Format.literal(" "))
                .append(Format.actionLink(
                        Component.translatable("locations.label.no").getString(),
                        ChatFormatting.RED,
                        "",
                        false));
    }
}
