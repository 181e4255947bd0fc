/*
 * A named option whose reads, writes and suggestions are all delegated to functions supplied at
 * construction. It stores no value itself, so every getValue call runs the getter again.
 */
package dev.renvalor.commons.command;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public final class CommandOption {
    private final String name;
    private final Supplier<String> getter;
    private final Function<String, OptionSetResult> setter;
    private final Supplier<List<String>> suggestions;

    public CommandOption(
        String name,
        Supplier<String> getter,
        Function<String, OptionSetResult> setter,
        Supplier<List<String>> suggestions
    ) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.suggestions = suggestions;
    }

    public String name() {
        return this.name;
    }

    public String getValue() {
        return this.getter.get();
    }

    /**
     * The setter alone decides validation and saving, and its result is returned unchanged.
     */
    public OptionSetResult setValue(String rawValue) {
        return this.setter.apply(rawValue);
    }

    /**
     * The supplier is called on each request, so suggestions can change over time.
     */
    public List<String> suggestions() {
        return this.suggestions.get();
    }
}
