/*
 * Runs whole command scripts through Play in server, singleplayer and client modes. In each
 * script, "Name: /cmd" is a player command, "tick N" advances time, and "join", "leave", "sleep"
 * and "key" act on a player. Output lines read "Name> text", with clickable links written as
 * [label](command). Each test checks the expected fragments with assertHas, and some also read the
 * files the mod writes under the temp directory. Together they cover biome search, waypoints and
 * their limits, the share offer cycle, capture of deaths and spawnpoints with retention, and
 * hotkeys in each mode.
 */
package dev.renvalor.locations;

import static dev.renvalor.locations.Play.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Biome search, waypoint, share, automatic capture and hotkey jobs. */
class BiomeWaypointShareJobsTest {
    /**
     * The file where pending share offers are saved in the server's world data.
     */
    private static final String SHARES = "server/world/data/dev.renvalor.locations/shares.json";

    @TempDir
    Path dir;

    /**
     * Stopping twice in a row reports that no search is running the second time. A biome given
     * twice, an unknown biome and one missing from the Overworld are each refused, while four
     * distinct biomes start together.
     */
    @Test
    void biomeSearchFindsAndStops() {
        try (Play play = Play.server(dir)) {
            String out = play.text("Alex: /location biome start desert", "tick 20", "Alex: /location biome stop", "Alex: /location biome stop",
                    "Alex: /location biome start plains plains", "Alex: /location biome start foo", "Alex: /location biome start crimson_forest",
                    "Alex: /location biome start desert jungle taiga swamp");
            assertHas(out, "Alex> Now searching for Desert [Stop](/location biome stop)", "Alex> [actionbar] Searching for Desert…",
                    "Alex> [waypoint] add ", "Alex> [actionbar] Desert · 615 blocks to the North-West",
                    "Alex> Biome search stopped", "Alex> No biome search is running", "Alex> Biome given twice: plains",
                    "Alex> Unknown biome: foo", "Alex> crimson_forest is not found in this dimension", "Alex> Now searching for 4 biomes");
        }
    }

    @Test
    void biomeSearchArrives() {
        // Teleporting to the biome ends the search with "Found".
        try (Play play = Play.start("singleplayer", dir)) {
            assertHas(play.text("/location biome start birch_forest", "tick 20", "/tp -40 64 0", "tick 20"),
                    "Player> Now searching for Birch Forest", "Player> [actionbar] Found Birch Forest!");
        }
    }

    @Test
    void biomeSearchOnTheClient() {
        // Unmodded mode runs the search on the client. The player is made op first so /tp works.
        try (Play play = Play.unmodded(dir)) {
            assertHas(play.text("op Player", "/tp 450 64 0", "/location biome start meadow", "tick 40", "/location biome stop",
                    "/tp 500 64 0", "/location biome start meadow", "tick 40", "/location biome start foo"),
                    "Player> Now searching for Meadow", "Player> [actionbar] Meadow · 64 blocks to the East", "Player> Biome search stopped",
                    "Player> [actionbar] Found Meadow!", "Player> Unknown biome: foo");
        }
    }

    @Test
    void waypointAddClearAndRemoveClosest() {
        try (Play play = Play.server(dir)) {
            String out = play.text("Alex: /location waypoint add", "Alex: /location waypoint add 10 64 0 red",
                    "Alex: /location waypoint add ~1 ~ ~", "Alex: /location waypoint add ~ ~ ~ pink", "Alex: /location waypoint add 30 64 0",
                    "Alex: /location waypoint clear 10 64 0", "Alex: /location waypoint clear 50 64 0", "Alex: /location waypoint remove_closest",
                    "Alex: /location waypoint whatever", "Alex: /location waypoint clear", "Alex: /location waypoint remove_closest");
            assertHas(out, "Alex> [waypoint] add ", "#FF5555 at 10, 64, 0", "Alex> Waypoint added at 0, 64, 0",
                    "Alex> A waypoint already exists within 3 blocks", "Alex> Unknown color 'pink'", "Alex> Waypoint removed at 10, 64, 0",
                    "Alex> No waypoint within 1 block of 50, 64, 0", "Alex> Waypoint removed at 0, 64, 0", "Alex> Removed 1 waypoint(s)",
                    "Alex> No waypoints in this dimension");
            // A player's file is named after the offline-mode UUID built from "OfflinePlayer:" and
            // the name.
            assertTrue(play.file("server/world/data/dev.renvalor.locations/players/" + java.util.UUID.nameUUIDFromBytes(
                    "OfflinePlayer:Alex".getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".json").contains("\"waypoints\": []"));
        }
    }

    @Test
    void waypointLimitAndDimensions() {
        try (Play play = Play.server(dir)) {
            String out = play.text("op Alex", "Alex: /location config world set maxWaypointsPerDimension 1", "Alex: /location waypoint add",
                    "Alex: /location waypoint add 20 64 0", "Alex: /location waypoint add 5 64 5 blue nether",
                    "Alex: /execute in minecraft:the_nether run tp @s 0 64 0", "tick 20");
            assertHas(out, "Alex> Waypoint limit reached (1 per dimension)", "Alex> Waypoint added at 5, 64, 5", "#5555FF at 5, 64, 5");
            // The Nether marker must appear after the teleport, so it is shown only once the
            // player is in that dimension.
            assertTrue(out.lastIndexOf("#5555FF at 5, 64, 5") > out.indexOf("Teleported"), out);
        }
    }

    @Test
    void locatorBarFollowsTheJoin() {
        try (Play play = Play.server(dir)) {
            play.run("Alex: /location waypoint add 10 64 0 red", "leave Alex");
            assertHas(play.text("join Alex"), "Alex> [waypoint] add ", "#FF5555 at 10, 64, 0");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            play.run("/location waypoint add 10 64 0 red", "leave Player");
            assertHas(play.text("join Player", "tick 41"), "Player> [waypoint] add ", "#FF5555 at 10, 64, 0");
        }
    }

    @Test
    void waypointsOnProfile() {
        try (Play play = Play.start("client unmodded", dir)) {
            // Without a profile, every waypoint command answers with a prompt to create one.
            String none = play.text("tick 41", "/location waypoint add", "/location waypoint clear", "/location waypoint remove_closest");
            String prompt = "Player> No active profile. Create one? [Yes](/location profile add ) [No]()";
            // Splitting with limit -1 keeps a trailing empty piece, so a prompt at the very end
            // still counts: "aXbX" split on X gives three pieces, which means two matches.
            assertEquals(4, none.split(java.util.regex.Pattern.quote(prompt), -1).length - 1, none);
            // Declining to create a profile must not write a file for a null profile name.
            assertFalse(play.exists("client/config/dev.renvalor.locations/profiles/null.json"));
            String out = play.text("/location profile add main", "/location waypoint add", "/location waypoint add ~6 ~ ~", "/location waypoint foo",
                    "/location waypoint remove_closest", "/location waypoint clear 6 64 0", "/location waypoint clear");
            // "foo" fails on the client's own parser for the hidden action. remove_closest takes
            // the waypoint at 0, 64, 0, and the final clear finds nothing left.
            assertHas(out, "Player> Waypoint added at 0, 64, 0", "Player> Waypoint added at 6, 64, 0", "Player> Expected literal remove_closest",
                    "Player> Waypoint removed at 0, 64, 0", "Player> Waypoint removed at 6, 64, 0", "Player> Removed 0 waypoint(s)");
            assertTrue(play.file("client/config/dev.renvalor.locations/profiles/main.json").contains("\"waypoints\": []"));
        }
    }

    @Test
    void shareSendAcceptAndList() {
        try (Play play = Play.server(dir)) {
            String out = play.text("join Steve", "Alex: /location add home", "Alex: /location share send home Steve Come by",
                    "Alex: /location share list", "Steve: /location share list", "Steve: /location share accept Alex home",
                    "Steve: /location list", "Steve: /location list shared", "Steve: /location show home");
            assertHas(out, "Steve> Alex wants to share home with you\nSteve> \"Come by\"\nSteve> home (Alex) [Accept](/location share accept Alex home) [Decline](/location share decline Alex home)",
                    "Alex> Offered home to Steve", "Alex> --- Shared by you ---\nAlex> home (Steve) [Cancel](/location share cancel home Steve)",
                    "Steve> --- Shared with you ---", "Steve> Added home, shared by Alex", "Steve> --- Shared ---\nSteve>   ⚑ home (Alex)",
                    "Steve> Owner: Alex");
            // Accepting removed the only offer, so the saved file has no offer entries left.
            assertFalse(play.file(SHARES).contains("\"locationName\""));
        }
        // Singleplayer sends offers through the same path.
        try (Play play = Play.start("singleplayer", dir.resolve("sp"))) {
            assertHas(play.text("join Steve", "/location add home", "/location share send home Steve", "/location share list"),
                    "Player> Offered home to Steve", "Steve> Player wants to share home with you", "Player> --- Shared by you ---");
        }
    }

    @Test
    void shareDeclineCancelAndOfflineDelivery() {
        try (Play play = Play.server(dir)) {
            // Steve joins once so the server knows him, then leaves, so the offers below are made
            // while he is offline.
            play.run("join Steve", "Steve: /location list", "leave Steve");
            String out = play.text("Alex: /location add home", "Alex: /location add cave", "Alex: /location share send home Steve",
                    "Alex: /location share send cave Steve", "Alex: /location share cancel cave Steve", "join Steve",
                    "Steve: /location share decline Alex home", "Steve: /location share accept Alex home", "Steve: /location share list",
                    "Steve: /location share nonsense");
            assertHas(out, "Alex> Offered home to Steve", "Alex> Cancelled sharing cave with Steve",
                    "Steve> Alex wants to share home with you", "Steve> Declined home from Alex", "Steve> No pending share matches Alex home",
                    "Steve> No pending shares", "Steve> Unknown share action: nonsense");
            assertFalse(out.contains("wants to share cave"), out);
        }
    }

    @Test
    void shareRules() {
        try (Play play = Play.start("client modded", dir)) {
            // In client modded mode, a location name the player does not own and an unknown player
            // are both refused. After Steve turns on autoDecline, the offer is refused before
            // anything is saved.
            String out = play.text("join Steve", "/location add home", "/location share send nope Steve", "/location share send home Nobody",
                    "Steve: /location config player set autoDecline true", "/location share send home Steve");
            assertHas(out, "Player> You have no location named nope to share", "Player> Unknown player: Nobody",
                    "Player> Steve declines shared locations; home was not sent");
            // Either no shares file exists, or it holds no offer for home.
            assertFalse(play.exists(SHARES) && play.file(SHARES).contains("home"));
        }
    }

    @Test
    void deathAndRespawnCaptureWithRetention() {
        try (Play play = Play.server(dir)) {
            // With deathRetention 1, two deaths leave one death entry. Sleeping twice at 40, 64, 0
            // leaves one respawn entry at that spot.
            String out = play.text("op Alex", "Alex: /location config player set deathRetention 1", "Alex: /kill", "tick 2",
                    "Alex: /tp 10 64 0", "Alex: /kill", "tick 2", "Alex: /tp 40 64 0", "tick 1", "sleep Alex", "tick 2", "sleep Alex", "tick 2",
                    "Alex: /location list");
            assertHas(out, "Alex> --- Spawnpoints ---\nAlex>   ❤ Respawn @ 40, 64, 0 in Overworld", "Alex> --- Deaths ---\nAlex>   ☠ Death @ ");
            assertEquals(1, out.split("☠ Death @").length - 1, out);
            assertEquals(1, out.split("❤ Respawn @").length - 1, out);
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // In unmodded mode the client records the death at 30 and the respawn set by sleeping
            // at 20.
            String out = play.text("op Player", "/tp 30 64 0", "/kill", "tick 3", "/tp 20 64 0", "sleep", "tick 1", "/location list");
            assertHas(out, "Player> --- Spawnpoints ---\nPlayer>   ❤ Respawn @ 20, 64, 0 in Overworld", "Player> --- Deaths ---\nPlayer>   ☠ Death @ ");
        }
    }

    @Test
    void hotkeysInEveryMode() {
        // In singleplayer, the second waypoint_add is refused because it falls within 3 blocks of
        // the first, and remove_closest then removes the first.
        try (Play play = Play.start("singleplayer", dir)) {
            String out = play.text("key quick_add", "key quick_list", "key waypoint_add", "key waypoint_add", "key waypoint_remove_closest");
            assertHas(out, "Player> Location Untitled added at 0, 64, 0 in Overworld", "Player>   ⚑ Untitled", "Player> Waypoint added at 0, 64, 0",
                    "Player> A waypoint already exists within 3 blocks", "Player> Waypoint removed at 0, 64, 0");
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            // In client modded mode, the list and remove_closest hotkeys report empty results
            // before quick_add saves a location.
            assertHas(play.text("key quick_list", "key waypoint_remove_closest", "key quick_add"), "Player> You have no saved locations",
                    "Player> No waypoints in this dimension", "Player> Location Untitled added");
        }
        try (Play play = Play.start("client unmodded", dir.resolve("unmodded"))) {
            // In client unmodded mode, quick_add first asks for a profile. After one is made, it
            // saves the location to that profile, under the name "untitled" in lowercase.
            assertHas(play.text("tick 41", "key quick_add", "/location profile add main", "key quick_add", "key waypoint_add",
                    "key waypoint_remove_closest"), "Player> No active profile. Create one? ",
                    "Player> Location untitled added at 0, 64, 0 in Overworld to profile main", "Player> Waypoint removed at 0, 64, 0");
        }
    }
}
