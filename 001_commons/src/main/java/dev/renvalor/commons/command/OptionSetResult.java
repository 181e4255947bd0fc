package dev.renvalor.commons.command;

/**
 * Result of attempting to set a dynamic option value.
 */
public record OptionSetResult(
    /** Whether the value was applied successfully. */
    boolean success,
    /** Effective value after apply (or current value if saving failed), null if validation failed. */
    String effectiveValue,
    /** Validation error message (if validation failed), otherwise null. */
    String validationError,
    /** Whether save failed after validation succeeded. */
    boolean saveFailed
) {
    public static OptionSetResult success(String effectiveValue) {
        // Success never carries a validation error.
        return new OptionSetResult(true, effectiveValue, null, false);
    }

    public static OptionSetResult validationFailed(String validationError) {
        // A null effectiveValue together with a non-null validationError marks rejected input, and
        // nothing was saved.
        return new OptionSetResult(false, null, validationError, false);
    }

    public static OptionSetResult saveFailed(String effectiveValue) {
        // The input was valid, but the setter reported failure. effectiveValue holds the value
        // still in effect.
        return new OptionSetResult(false, effectiveValue, null, true);
    }
}
