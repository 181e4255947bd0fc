// Stand-in for Brigadier (not served by any registry here): a command error whose message takes values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;

public class DynamicCommandExceptionType implements CommandExceptionType {
    private final String pattern;

    /** The pattern takes the values with String.format. */
    public DynamicCommandExceptionType(String pattern) {
        this.pattern = pattern;
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object... values) {
        return new CommandSyntaxException(this, new LiteralMessage(String.format(pattern, values)), reader.getString(), reader.getCursor());
    }
}
