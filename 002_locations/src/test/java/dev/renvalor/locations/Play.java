package dev.renvalor.locations;

import host.Console;
import host.Launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A game of the host example in a run folder of its own: lines typed as a player types them, and
 * the lines printed back.
 */
final class Play implements AutoCloseable {
    final Path runDir;
    private final Console console;

    private Play(String mode, Path runDir) {
        this.runDir = runDir;
        this.console = Launcher.start(mode, runDir);
        console.run("");
    }

    static Play start(String mode, Path runDir) {
        return new Play(mode, runDir);
    }

    /** Runs the lines and returns everything they printed, one string per printed line. */
    List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) {
            printed.addAll(console.run(line));
        }
        return printed;
    }

    /** What the lines printed, joined by newlines, for contains checks. */
    String text(String... lines) {
        return String.join("\n", run(lines));
    }

    String file(String relative) {
        try {
            return Files.readString(runDir.resolve(relative));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void close() {
        console.close();
    }
}
