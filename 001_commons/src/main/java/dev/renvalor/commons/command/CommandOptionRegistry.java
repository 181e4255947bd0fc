/*
 * Keeps options by name in insertion order. add returns the registry for chaining, and a later
 * option with the same name replaces the earlier one in its original position. get returns null
 * for unknown names.
 */
package dev.renvalor.commons.command;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandOptionRegistry {
    private final Map<String, CommandOption> options = new LinkedHashMap<>();

    public CommandOptionRegistry add(CommandOption option) {
        this.options.put(option.name(), option);
        return this;
    }

    public CommandOption get(String name) {
        return this.options.get(name);
    }
}
