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
    }

    static Play start(String mode, Path runDir) {
        return new Play(mode, runDir);
    }

    /** A dedicated server with the vanilla player Alex online. */
    static Play server(Path runDir) {
        Play play = new Play("server", runDir);
        play.run("join Alex");
        return play;
    }

    /** The modded client on a server without the mod, past the handshake, with the profile main. */
    static Play unmodded(Path runDir) {
        Play play = new Play("client unmodded", runDir);
        play.run("tick 41", "/location profile add main");
        return play;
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

    /** Checks that the printed text holds each expected piece. */
    static void assertHas(String out, String... expected) {
        for (String piece : expected) {
            if (!out.contains(piece)) {
                throw new AssertionError("missing <" + piece + "> in:\n" + out);
            }
        }
    }

    /** Writes a file into the run folder, as a previous run or an older version would have left it. */
    static void write(Path runDir, String relative, String content) {
        try {
            Path file = runDir.resolve(relative);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    boolean exists(String relative) {
        return Files.exists(runDir.resolve(relative));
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
