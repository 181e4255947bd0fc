package dev.renvalor.locations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocationJobsTest {
    @TempDir
    Path dir;

    @Test
    void addOnDedicatedServer() {
        try (Play play = Play.start("server", dir)) {
            String out = play.text("join Alex", "Alex: /location add home", "Alex: /location add !!!");
            assertTrue(out.contains("Alex> Location home added at 0, 64, 0 in Overworld"), out);
            assertTrue(out.contains("Alex> That name cannot be used for a location"), out);
        }
    }
}
