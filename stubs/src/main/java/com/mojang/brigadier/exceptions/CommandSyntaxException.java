// Stand-in for Brigadier (not served by any registry here): a checked command error; its message
// names where in the typed text the error lies.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptionProvider();
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces and suppression are always off here. Brigadier instead passes its static
        // ENABLE_COMMAND_STACK_TRACES flag, true by default, for both.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    private String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int shown = Math.min(input.length(), cursor);
        String before = shown > CONTEXT_AMOUNT ? "..." + input.substring(shown - CONTEXT_AMOUNT, shown) : input.substring(0, shown);
        return before + "<--[HERE]";
    }

    public CommandExceptionType getType() {
        return type;
    }
}
