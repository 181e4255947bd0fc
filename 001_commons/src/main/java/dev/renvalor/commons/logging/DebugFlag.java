package dev.renvalor.commons.logging;

/**
 * Runtime gate for debug-only logging.
 *
 * <p>A {@link Logger} queries this callback for every debug message so consumer mods can toggle diagnostics at
 * runtime without changing SLF4J logger levels or rebuilding their mod.</p>
 */
@FunctionalInterface
public interface DebugFlag {
    /**
     * Flag implementation that permanently disables debug output.
     */
    DebugFlag DISABLED = () -> false;

    /**
     * Returns whether debug output should be emitted.
     */
    boolean isEnabled();
}
