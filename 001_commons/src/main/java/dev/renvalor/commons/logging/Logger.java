package dev.renvalor.commons.logging;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Namespaced SLF4J wrapper with optional debug sink gating and chat mirroring.
 *
 * <p>New mods can create one logger per subsystem:</p>
 *
 * <pre>{@code
 * Logger log = Logger.create("AuthPinLogin");
 * log.info("Generated login PIN.");
 * }</pre>
 *
 * <p>Every message emitted through this logger is prefixed with the logger name so logs from different
 * subsystems stay grep-friendly.</p>
 */
public final class Logger {
    private final org.slf4j.Logger delegate;
    private final String prefix;
    private final DebugFlag debugFlag;
    private final ChatSink chatSink;

    private Logger(org.slf4j.Logger delegate, String prefix, DebugFlag debugFlag, ChatSink chatSink) {
        this.delegate = delegate;
        this.prefix = prefix;
        // Null callbacks are replaced with no-op defaults, so the logging methods never null-check
        // them.
        this.debugFlag = debugFlag == null ? DebugFlag.DISABLED : debugFlag;
        this.chatSink = chatSink == null ? ChatSink.NONE : chatSink;
    }

    /**
     * Creates a logger backed by {@link LoggerFactory}.
     *
     * @param channelName short subsystem/channel label used in log output
     */
    public static Logger create(String channelName) {
        return create(LoggerFactory.getLogger(channelName), channelName, null, null);
    }

    /**
     * Creates a logger around an existing SLF4J logger.
     *
     * @param slf4jLogger backing SLF4J implementation
     * @param channelName short subsystem/channel label used in log output
     * @param debugFlag optional debug gate; {@code null} disables debug output
     * @param chatSink optional chat sink; {@code null} disables chat mirroring
     */
    public static Logger create(org.slf4j.Logger slf4jLogger, String channelName, DebugFlag debugFlag, ChatSink chatSink) {
        if (slf4jLogger == null) {
            throw new IllegalArgumentException("slf4jLogger must not be null");
        }
        if (channelName == null || channelName.isBlank()) {
            throw new IllegalArgumentException("channelName must not be blank");
        }
        // Example: "AuthPinLogin" becomes "[ AuthPinLogin ] ". The prefix is later placed in front
        // of SLF4J templates, so any {} in the channel name is read as a placeholder.
        String prefix = "[ " + channelName + " ] ";
        return new Logger(slf4jLogger, prefix, debugFlag, chatSink);
    }

    /**
     * Emits an info-level message and mirrors it to the configured chat sink.
     *
     * @param message message text
     */
    public void info(String message) {
        // A null message is dropped silently: nothing is logged or mirrored.
        if (message == null) {
            return;
        }
        this.delegate.info(this.prefix + message);
        this.chatSink.info(this.prefix + message);
    }

    /**
     * Formats and emits an info-level message and mirrors it to the configured chat sink.
     *
     * @param template SLF4J-compatible message template
     * @param args arguments for the template
     */
    public void info(String template, Object... args) {
        if (template == null) {
            return;
        }
        // SLF4J gets the raw template and args to format itself, while the chat sink accepts only
        // a finished string, so the text is formatted separately for it.
        String formatted = format(template, args);
        this.delegate.info(this.prefix + template, args);
        this.chatSink.info(this.prefix + formatted);
    }

    /**
     * Emits a warning-level message.
     *
     * @param message message text
     */
    public void warn(String message) {
        if (message == null) {
            return;
        }
        // Warnings are never mirrored, because ChatSink has no warn method.
        this.delegate.warn(this.prefix + message);
    }

    /**
     * Formats and emits a warning-level message.
     *
     * @param template SLF4J-compatible message template
     * @param args arguments for the template
     */
    public void warn(String template, Object... args) {
        if (template == null) {
            return;
        }
        this.delegate.warn(this.prefix + template, args);
    }

    /**
     * Emits an info-level diagnostic message only when the debug flag is enabled.
     *
     * <p>This is for flows that diagnose other subsystems and should be visible in normal console output.
     * It is still gated by this logger's {@link DebugFlag}.</p>
     *
     * @param message message text
     */
    public void debugInfo(String message) {
        // Logs at info level so the output appears even when SLF4J debug is off, yet the debug
        // flag still gates it. It is not mirrored to chat.
        if (message == null || !this.debugFlag.isEnabled()) {
            return;
        }
        this.delegate.info(this.prefix + message);
    }

    /**
     * Formats and emits an info-level diagnostic message only when the debug flag is enabled.
     *
     * @param template SLF4J-compatible message template
     * @param args arguments for the template
     */
    public void debugInfo(String template, Object... args) {
        if (template == null || !this.debugFlag.isEnabled()) {
            return;
        }
        this.delegate.info(this.prefix + format(template, args));
    }

    /**
     * Emits a debug-level message only when the debug flag is enabled and mirrors it to {@link ChatSink}.
     *
     * @param message message text
     */
    public void debug(String message) {
        // Only the flag gates chat mirroring. The SLF4J debug level may drop the console line
        // while chat still receives it.
        if (message == null || !this.debugFlag.isEnabled()) {
            return;
        }
        this.delegate.debug(this.prefix + message);
        this.chatSink.debug(this.prefix + message);
    }

    /**
     * Formats and emits a debug-level message only when the debug flag is enabled.
     *
     * @param template SLF4J-compatible message template
     * @param args arguments for the template
     */
    public void debug(String template, Object... args) {
        if (template == null || !this.debugFlag.isEnabled()) {
            return;
        }
        String formatted = format(template, args);
        this.delegate.debug(this.prefix + template, args);
        this.chatSink.debug(this.prefix + formatted);
    }

    /**
     * Emits an error-level message and mirrors it to the configured chat sink.
     *
     * @param message message text
     */
    public void error(String message) {
        if (message == null) {
            return;
        }
        this.delegate.error(this.prefix + message);
        this.chatSink.error(this.prefix + message);
    }

    /**
     * Formats and emits an error-level message and mirrors it to the configured chat sink.
     *
     * @param template SLF4J-compatible message template
     * @param args arguments for the template
     */
    public void error(String template, Object... args) {
        if (template == null) {
            return;
        }
        String formatted = format(template, args);
        this.delegate.error(this.prefix + template, args);
        this.chatSink.error(this.prefix + formatted);
    }

    /**
     * Emits an error-level message with a throwable to SLF4J and mirrors the message to the chat sink.
     *
     * @param message message text
     * @param throwable throwable to attach to the SLF4J event
     */
    public void error(String message, Throwable throwable) {
        if (message == null) {
            return;
        }
        this.delegate.error(this.prefix + message, throwable);
        // Chat gets only the throwable's simple class name and message, with no stack trace.
        // Example: "[ Net ] send failed (IOException: closed)".
        String errorMsg = this.prefix + message + " (" + throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + ")";
        this.chatSink.error(errorMsg);
    }

    /**
     * Returns the formatted message prefix used by this logger.
     *
     * @param message optional message to append after the prefix
     */
    public String prefixed(String message) {
        // A null message returns just the prefix.
        return message != null ? this.prefix + message : this.prefix;
    }

    private static String format(String template, Object... args) {
        // With no args the template is returned unchanged, so a literal {} stays in the text.
        // Otherwise placeholders are filled in order.
        return args == null || args.length == 0 ? template : MessageFormatter.arrayFormat(template, args).getMessage();
    }
}
