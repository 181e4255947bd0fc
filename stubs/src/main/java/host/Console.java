// Host example (a stand-in for the game around the mod, not part of the mod): one running game
// that takes typed lines and answers with what the players see.
package host;

import java.util.List;

public interface Console extends AutoCloseable {
    /** Runs one typed line and returns the lines it printed. */
    List<String> run(String line);

    /** Stops the game as "quit" does. */
    @Override
    void close();
}
