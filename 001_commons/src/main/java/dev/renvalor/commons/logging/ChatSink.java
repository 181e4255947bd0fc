package dev.renvalor.commons.logging;

/**
 * Optional sink for mirroring mod log output to in-game chat.
 *
 * <p>The sink is best-effort diagnostics. Consumer mods can provide a callback that shows messages to admins,
 * developers, or local session participants while ordinary stdout logging continues through SLF4J.</p>
 */
public interface ChatSink {
    /**
     * Sink used when a {@link Logger} is created without chat mirroring.
     */
    ChatSink NONE = new ChatSink() {
    };

    /**
     * Mirrors an info-level log message.
     */
    default void info(String message) {
    }

    /**
     * Mirrors a debug-level log message.
     */
    default void debug(String message) {
    }

    /**
     * Mirrors an error-level log message.
     */
    default void error(String message) {
    }
}
