/*
 * Runs scripted sessions through Play to check guiding, mob tracking, inspection, arrival
 * announcements and the death prompt. "tick N" advances game time so that periodic updates and
 * timers run. Bracket tags in the transcript, such as [actionbar], [waypoint], [title] and
 * [outline], stand for what the player would see, and the tests read distances and compass
 * directions from them. Most jobs are run on a server and again on an unmodded client, where
 * errors name the local profile main.
 */
package dev.renvalor.locations;

import static dev.renvalor.locations.Play.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Guide, track, inspect, arrival announcement and death prompt jobs, and their cleanup. */
class GuideTrackInspectJobsTest {
    @TempDir
    Path dir;

    @Test
    void guideStartUpdatesArrivesAndStops() {
        try (Play play = Play.server(dir)) {
            // home is saved at 0,64,0 and the player moves to x=1000, so the first update reads
            // 1000 blocks to the West at an angle of 90°. At x=200 it reads 200. At x=5 the player
            // has arrived, which ends the guide, so stop then finds none.
            String out = play.text("op Alex", "Alex: /location add home", "Alex: /tp 1000 64 0", "Alex: /location guide start home",
                    "tick 20", "Alex: /tp 200 64 0", "tick 20", "Alex: /tp 5 64 0", "tick 20", "Alex: /location guide stop",
                    "Alex: /location guide start nowhere");
            assertHas(out, "Alex> [waypoint] add ", " angle 90°", "Alex> Guiding you to home [Stop](/location guide stop)",
                    "Alex> [actionbar] ⚑ home · 1000 blocks to the West", " at 0, 64, 0", "Alex> [actionbar] ⚑ home · 200 blocks to the West",
                    "Alex> You have arrived at home", "Alex> No guide is active", "Alex> No location named nowhere");
            // A guide that is started and then stopped without arriving reports that it stopped.
            out = play.text("Alex: /location guide start home", "Alex: /location guide stop");
            assertHas(out, "Alex> Guide stopped");
        }
    }

    @Test
    void guideKeepsToTheDimension() {
        try (Play play = Play.start("client modded", dir)) {
            // Moving to the Nether cancels the guide at the next update. Starting again from there
            // is refused because home lies in the overworld.
            String out = play.text("op Player", "/location add home", "/tp 100 64 0", "/location guide start home",
                    "/execute in minecraft:the_nether run tp @s 0 64 0", "tick 20", "/location guide start home");
            assertHas(out, "Player> Guiding you to home", "Player> Guide cancelled: you left the location's dimension",
                    "Player> home is in another dimension (minecraft:overworld)");
        }
    }

    @Test
    void guideOnProfile() {
        try (Play play = Play.unmodded(dir)) {
            // Unmodded run: 100 blocks away at first, then x=3 and one tick are enough to arrive.
            String out = play.text("op Player", "/location add home", "/tp 100 64 0", "/location guide start home", "tick 20",
                    "/tp 3 64 0", "tick 1", "/location guide start nowhere");
            assertHas(out, "Player> Guiding you to home", "Player> [actionbar] ⚑ home · 100 blocks to the West",
                    "Player> You have arrived at home", "Player> No location named nowhere in profile main");
        }
    }

    @Test
    void trackNearestMatchingMob() {
        try (Play play = Play.server(dir)) {
            // The black cat at 20 is nearer, but the query asks for tabby baby, so the cat at 40
            // is tracked. At x=38 it is 2 blocks off and counts as found. No zombie exists, so the
            // zombie track keeps searching, and the second stop finds nothing.
            String out = play.text("op Alex", "Alex: /summon cat ~40 ~ ~ tabby baby", "Alex: /summon cat ~20 ~ ~ black",
                    "Alex: /location track start cat tabby baby", "tick 20", "Alex: /tp 38 64 0", "tick 20",
                    "Alex: /location track start zombie", "tick 20", "Alex: /location track stop", "Alex: /location track stop");
            assertHas(out, "Alex> Now tracking: Cat (tabby, baby) [Stop](/location track stop)", " at 40, 64, 0",
                    "Alex> [actionbar] Cat (tabby, baby) · 40 blocks to the East", "Alex> [actionbar] Found Cat (tabby, baby)!",
                    "Alex> [actionbar] Searching for Zombie…", "Alex> Tracking stopped", "Alex> Nothing is being tracked");
        }
    }

    @Test
    void trackRefusesBadQueries() {
        try (Play play = Play.start("singleplayer", dir)) {
            // Each query fails at a different check: the age word, the mob name, a variant the mob
            // lacks, and a mob that takes no variant or age.
            String out = play.text("/location track start zombie old", "/location track start foo", "/location track start cat fluffy",
                    "/location track start creeper baby");
            assertHas(out, "Player> Unknown age: old", "Player> Unknown mob: foo", "Player> Unknown variant fluffy for cat",
                    "Player> creeper takes no variant or age");
        }
        try (Play play = Play.server(dir.resolve("server"))) {
            // With tracking switched off for the world and op taken away, the player is refused.
            assertHas(play.text("op Alex", "Alex: /location config world set allowTracking false", "deop Alex",
                    "Alex: /location track start cat"), "Alex> Tracking is not allowed for you");
        }
    }

    @Test
    void trackOnProfile() {
        try (Play play = Play.unmodded(dir)) {
            // The snowy wolf stands 20 blocks east. At x=19 it is 1 block off and counts as found.
            String out = play.text("op Player", "/summon wolf ~20 ~ ~ snowy", "/location track start wolf snowy", "tick 20",
                    "/tp 19 64 0", "tick 20");
            assertHas(out, "Player> Now tracking: Wolf (snowy)", "Player> [actionbar] Wolf (snowy) · 20 blocks to the East",
                    "Player> [actionbar] Found Wolf (snowy)!");
        }
    }

    @Test
    void inspectMobOutlinesItForTwoSeconds() {
        try (Play play = Play.start("singleplayer", dir)) {
            // The first inspect finds nothing. After the second the cat glows; after 39 ticks it
            // still glows, and the 40th tick ends the outline, so two seconds here is 40 ticks.
            String out = play.text("/location inspect mob", "/summon cat ~3 ~ ~ tabby", "/location inspect mob", "tick 39");
            assertHas(out, "Player> No mob found within 64 blocks.", "Player> [outline] Cat glows", "Player> --- cat ---",
                    "Player>   variant: tabby", "Player>   distance: 3.00");
            assertFalse(out.contains("stops glowing"), out);
            assertHas(play.text("tick 1"), "Player> [outline] Cat stops glowing");
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            // In modded client mode the outline is likewise gone after 40 ticks.
            assertHas(play.text("op Player", "/summon cat ~3 ~ ~", "/location inspect mob", "tick 40"), "Player> [outline] Cat glows",
                    "Player> [outline] Cat stops glowing");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("op Player", "/summon fox ~2 ~ ~ snow", "/location inspect mob"), "Player> [outline] Fox glows",
                    "Player>   variant: snow");
            // Inspected again while it glows: the outline lasts two seconds from the second inspect, then goes for good.
            String again = play.text("tick 20", "/location inspect mob", "tick 39");
            // The second inspect falls at tick 20, and 39 ticks later, 59 in all, the glow must
            // still be on. A timer kept from the first inspect would have ended it at 40.
            assertFalse(again.contains("stops glowing"), again);
            // The next 60 ticks pass the 40-tick mark of the second inspect once: the glow ends
            // and does not start again.
            String after = play.text("tick 60");
            assertHas(after, "Player> [outline] Fox stops glowing");
            assertFalse(after.contains("Fox glows"), after);
        }
    }

    @Test
    void inspectFurthestMobAndBiomeSearch() {
        try (Play play = Play.server(dir)) {
            // Furthest mob with nothing around fails. With a pig at 5 and a red sheep at 30, the
            // sheep is chosen. Biome search from the console needs a player.
            String out = play.text("op Alex", "Alex: /location inspect furthest_mob", "Alex: /summon pig ~5 ~ ~",
                    "Alex: /summon sheep ~30 ~ ~ red", "Alex: /location inspect furthest_mob", "Alex: /location inspect biome_search",
                    "location inspect biome_search");
            assertHas(out, "Alex> No trackable mob in loaded range.", "Alex> --- sheep ---", "Alex>   selection: furthest",
                    "Alex>   variant: red", "Alex> --- biome_search ---", "Alex>   sample_biome: minecraft:plains",
                    "console> A player is required to run this command here");
        }
    }

    @Test
    void arrivalAnnouncementsByMode() {
        try (Play play = Play.server(dir)) {
            // Chat mode prints symbol and name, then the description on the next line. Two
            // arrivals in a row under the default cooldown must give only one announcement.
            String out = play.text("op Alex", "Alex: /location add home", "Alex: /location edit home description Welcome back",
                    "Alex: /location edit home announcement chat", "Alex: /tp 100 64 0", "tick 10", "Alex: /tp 0 64 0", "tick 10",
                    "Alex: /tp 100 64 0", "tick 10", "Alex: /tp 0 64 0", "tick 10");
            assertHas(out, "Alex> ⚑ home\nAlex> Welcome back");
            // indexOf equal to lastIndexOf means the text appears exactly once.
            assertTrue(out.indexOf("⚑ home") == out.lastIndexOf("⚑ home"), "the cooldown holds the second one back:\n" + out);
            // With cooldown 0 each arrival announces: title mode sends a title and a subtitle, and
            // actionbar mode sends one bar line. Once receiveAnnouncements is false, nothing is
            // sent.
            out = play.text("Alex: /location config player set announcementCooldown 0", "Alex: /location edit home announcement title",
                    "Alex: /tp 100 64 0", "tick 10", "Alex: /tp 0 64 0", "tick 10", "Alex: /location edit home announcement actionbar",
                    "Alex: /tp 100 64 0", "tick 10", "Alex: /tp 0 64 0", "tick 10", "Alex: /location config player set receiveAnnouncements false",
                    "Alex: /tp 100 64 0", "tick 10", "Alex: /tp 0 64 0", "tick 10");
            assertHas(out, "Alex> [title] home\nAlex> [subtitle] Welcome back", "Alex> [actionbar] ⚑ home");
            // Nothing after the switch-off confirmation may mention home.
            assertFalse(out.substring(out.indexOf("receiveAnnouncements to false")).contains("home"), out);
        }
    }

    @Test
    void arrivalAnnouncementOnProfile() {
        try (Play play = Play.unmodded(dir)) {
            assertHas(play.text("op Player", "/location add home", "/location edit home announcement chat", "/tp 100 64 0", "tick 10",
                    "/tp 0 64 0", "tick 10"), "Player> ⚑ home");
        }
    }

    @Test
    void deathPromptFollowsTheSwitch() {
        try (Play play = Play.server(dir)) {
            // A death brings a link to guide back to the spot. After guideOnDeath is set to false,
            // another death brings no prompt.
            assertHas(play.text("op Alex", "Alex: /kill"), "Alex> You died. Guide back to where it happened? [Guide](/location guide start ");
            assertFalse(play.text("tick 2", "Alex: /location config player set guideOnDeath false", "Alex: /kill").contains("You died."));
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("op Player", "/kill", "tick 2"), "Player> You died. Guide back to where it happened? [Guide]");
        }
    }

    @Test
    void disconnectAndStopEndTheSessions() {
        try (Play play = Play.server(dir)) {
            // Leaving ends an active guide and an active track, so after the rejoin both stop
            // commands find nothing.
            play.run("op Alex", "Alex: /location add home", "Alex: /tp 100 64 0", "Alex: /summon cat ~20 ~ ~",
                    "Alex: /location guide start home");
            play.run("leave Alex", "join Alex");
            assertHas(play.text("Alex: /location guide stop"), "Alex> No guide is active");
            play.run("Alex: /location track start cat", "leave Alex", "join Alex");
            assertHas(play.text("Alex: /location track stop"), "Alex> Nothing is being tracked");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // After the unmodded rejoin, 41 ticks pass before checking, the same wait the client
            // needs before its profile mode runs.
            play.run("op Player", "/location add home", "/tp 100 64 0", "/location guide start home", "leave Player", "join Player", "tick 41");
            assertHas(play.text("/location guide stop"), "Player> No guide is active");
        }
    }
}
