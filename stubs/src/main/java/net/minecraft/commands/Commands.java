// Stand-in for Minecraft's Commands (not served by any registry here): the server's dispatcher
// and the running of a typed command, whose syntax errors go back to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(text, source);
        } catch (CommandSyntaxException exception) {
            // The game also shows the input up to the error with a marker; here only the exception
            // message goes back, in red.
            source.sendFailure(Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED));
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command").withStyle(ChatFormatting.RED));
        }
    }
}
