/*
 * Each factory wraps a typed getter and setter into a CommandOption whose setter trims the raw
 * text, validates it, saves it, runs the optional callback and reports an OptionSetResult.
 * Validation failures return before the setter is called. When the setter returns false, the
 * result carries the getter's current value and the callback is skipped. On success, the reported
 * value is read back from the getter after the callback has run.
 */
package dev.renvalor.commons.command;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Helpers for building common typed command options.
 */
public final class CommandOptions {
    private CommandOptions() {}

    /**
     * Creates a boolean option that accepts "true" or "false".
     */
    public static CommandOption booleanOption(
        String name,
        BooleanSupplier getter,
        BooleanSetter setter,
        Runnable onSuccess
    ) {
        return new CommandOption(
            name,
            () -> String.valueOf(getter.getAsBoolean()),
            raw -> {
                // Null raw input becomes an empty string, which then fails the check below.
                String normalized = normalize(raw);
                // Only the lowercase words are accepted after trimming, so "TRUE" is rejected even
                // though Boolean.parseBoolean would ignore case.
                if (!"true".equals(normalized) && !"false".equals(normalized)) {
                    return OptionSetResult.validationFailed("Expected true or false");
                }
                boolean value = Boolean.parseBoolean(normalized);
                boolean saved = setter.set(value);
                if (!saved) {
                    return OptionSetResult.saveFailed(String.valueOf(getter.getAsBoolean()));
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
                // Reports what the getter returns after saving, not the parsed input.
                return OptionSetResult.success(String.valueOf(getter.getAsBoolean()));
            },
            () -> List.of("true", "false")
        );
    }

    /**
     * The minimum is inclusive, there is no upper bound, and suggestions are always empty.
     */
    public static CommandOption intOption(
        String name,
        IntSupplier getter,
        IntegerSetter setter,
        int min,
        Runnable onSuccess
    ) {
        return new CommandOption(
            name,
            () -> String.valueOf(getter.getAsInt()),
            raw -> {
                String normalized = normalize(raw);
                int value;
                try {
                    // parseInt rejects blanks, decimals and values outside the int range, so
                    // "3000000000" gives "Expected integer".
                    value = Integer.parseInt(normalized);
                } catch (NumberFormatException nfe) {
                    return OptionSetResult.validationFailed("Expected integer");
                }
                // For example, with min 1 the input "0" fails with "Value must be >= 1".
                if (value < min) {
                    return OptionSetResult.validationFailed("Value must be >= " + min);
                }
                boolean saved = setter.set(value);
                if (!saved) {
                    return OptionSetResult.saveFailed(String.valueOf(getter.getAsInt()));
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
                return OptionSetResult.success(String.valueOf(getter.getAsInt()));
            },
            List::of
        );
    }

    public static CommandOption stringEnumOption(
        String name,
        Supplier<String> getter,
        StringSetter setter,
        List<String> allowed,
        Runnable onSuccess
    ) {
        return new CommandOption(
            name,
            getter,
            raw -> {
                String normalized = normalize(raw);
                // Matching ignores case, so the allowed list must not contain null entries.
                boolean accepted = allowed.stream().anyMatch(it -> it.equalsIgnoreCase(normalized));
                if (!accepted) {
                    return OptionSetResult.validationFailed("Unsupported value");
                }
                // Saves the spelling from the allowed list. With allowed ["Fast", "slow"], the
                // input "fast" stores "Fast".
                String canonical = allowed.stream()
                    .filter(it -> it.equalsIgnoreCase(normalized))
                    .findFirst()
                    .orElse(normalized.toLowerCase(Locale.ROOT));
                boolean saved = setter.set(canonical);
                if (!saved) {
                    return OptionSetResult.saveFailed(getter.get());
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
                return OptionSetResult.success(getter.get());
            },
            () -> allowed
        );
    }

    /**
     * Maps null to an empty string so the parsers above never receive null.
     */
    private static String normalize(String raw) {
        return raw == null ? "" : raw.trim();
    }

    /** Saves a typed boolean option and returns success state. */
    @FunctionalInterface
    public interface BooleanSetter {
        boolean set(boolean value);
    }

    /** Saves a typed integer option and returns success state. */
    @FunctionalInterface
    public interface IntegerSetter {
        boolean set(int value);
    }

    /** Saves a typed enum-string option and returns success state. */
    @FunctionalInterface
    public interface StringSetter {
        boolean set(String value);
    }
}
