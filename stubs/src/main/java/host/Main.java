// Host example (a stand-in for the game around the mod, not part of the mod): plays a game in one
// of four modes, reading typed lines from standard input and printing what the players see.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    /** Arguments: the mode ("server", "client modded", "client unmodded" or "singleplayer"). */
    public static void main(String[] args) throws IOException {
        String mode = String.join(" ", args).trim();
        Path runDir = Path.of(System.getProperty("run.dir", "run"));
        try (Console console = Launcher.start(mode.isEmpty() ? "server" : mode, runDir)) {
            System.out.println("Started '" + (mode.isEmpty() ? "server" : mode) + "' in " + runDir.toAbsolutePath()
                    + ". Type join <name>, <name>: /command, /command, tick [n], key <name>, sleep [name], ? <line>, leave <name>, quit.");
            console.run("").forEach(System.out::println);
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
                console.run(line).forEach(System.out::println);
            }
        }
    }
}
