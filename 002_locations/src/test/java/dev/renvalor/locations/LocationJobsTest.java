/*
 * Checks the core /location jobs — add, list, show, the edit sub-actions, teleport and help — by
 * running scripted sessions through Play and matching the transcript and stored files. Most tests
 * run a job on a server and again on an unmodded client, where it works on the local profile main
 * and its errors name that profile. Some steps pull an id out of a Show link with a regex and pass
 * it to a later command.
 */
package dev.renvalor.locations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.renvalor.locations.Play.assertHas;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /location jobs of the core, each in the modes it runs in. */
class LocationJobsTest {
    /**
     * Folder of per-player location files in the world data.
     */
    private static final String PLAYER_FILE = "server/world/data/dev.renvalor.locations/players/";

    @TempDir
    Path dir;

    @Test
    void addInEveryMode() {
        try (Play play = Play.server(dir.resolve("server"))) {
            // "my home" clashes with "My Home" regardless of case and gets the suffix 2. !!! is
            // refused as a name.
            assertHas(play.text("Alex: /location add My Home", "Alex: /location add my home", "Alex: /location add !!!"),
                    "Alex> Location My Home added at 0, 64, 0 in Overworld",
                    "Alex> Location my home 2 added at 0, 64, 0 in Overworld",
                    "Alex> That name cannot be used for a location");
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            assertHas(play.text("/location add home"), "Player> Location home added at 0, 64, 0 in Overworld");
        }
        try (Play play = Play.start("singleplayer", dir.resolve("sp"))) {
            assertHas(play.text("/location add home"), "Player> Location home added at 0, 64, 0 in Overworld");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // The unmodded add names the profile and writes the location into main.json.
            assertHas(play.text("/location add home"), "Player> Location home added at 0, 64, 0 in Overworld to profile main");
            assertTrue(play.file("client/config/dev.renvalor.locations/profiles/main.json").contains("\"name\": \"home\""));
        }
    }

    @Test
    void listByDimensionAndTarget() {
        try (Play play = Play.server(dir)) {
            assertHas(play.text("Alex: /location list"), "Alex> You have no saved locations");
            // home is added in the overworld and fort in the Nether. Filtering by "nether" or by
            // the full dimension id lists only fort, and "end" has none.
            String out = play.text("op Alex", "Alex: /location add home", "Alex: /execute in minecraft:the_nether run tp @s 8 70 8",
                    "Alex: /location add fort", "Alex: /location list", "Alex: /location list nether", "Alex: /location list end");
            assertHas(out, "Alex> --- Overworld ---", "Alex>   ⚑ home  [Show](/location show ", "Alex> --- The Nether ---",
                    "Alex>   ⚑ fort  [Show]", "Alex> No locations in The End");
            // The Overworld section must come before the Nether one.
            assertTrue(out.indexOf("--- Overworld ---") < out.indexOf("--- The Nether ---"), out);
            assertHas(play.text("Alex: /location list minecraft:the_nether"), "Alex>   ⚑ fort  [Show]");
        }
    }

    @Test
    void listOnProfile() {
        try (Play play = Play.unmodded(dir)) {
            assertHas(play.text("/location list"), "Player> You have no saved locations");
            assertHas(play.text("/location add home", "/location list"), "Player> --- Overworld ---", "Player>   ⚑ home  [Show](/location show home)");
            assertHas(play.text("/location list minecraft:overworld"), "Player>   ⚑ home  [Show](/location show home)");
        }
    }

    @Test
    void brokenFilesReadAsEmpty() throws java.io.IOException {
        try (Play play = Play.server(dir)) {
            // The first add creates Alex's player file. Cutting it, and migrations.json, down to
            // broken JSON must make the reads come back empty rather than fail, and a new add must
            // still store and list.
            play.run("Alex: /location add home");
            try (java.util.stream.Stream<Path> files = java.nio.file.Files.list(dir.resolve(PLAYER_FILE))) {
                // At this point the folder holds only Alex's file, so findFirst picks it.
                java.nio.file.Files.writeString(files.findFirst().orElseThrow(), "{\"locations\": [");
            }
            Play.write(dir, "server/world/data/dev.renvalor.locations/migrations.json", "{\"migrations\": [");
            assertHas(play.text("join Steve", "Steve: /location list", "Alex: /location list", "Alex: /location add home", "Alex: /location list"),
                    "Steve> You have no saved locations", "Alex> You have no saved locations", "Alex> Location home added", "Alex>   ⚑ home  [Show]");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // runDir is this session's run folder, here the unmodded subfolder.
            Play.write(play.runDir, "client/config/dev.renvalor.locations/profiles/main.json", "{\"locations\": [");
            assertHas(play.text("/location list"), "Player> You have no saved locations");
        }
    }

    @Test
    void showCard() {
        try (Play play = Play.server(dir)) {
            // home stays at 0,64,0 while the player ends at 30,64,40, so the distance is
            // √(30²+40²)=50 and the direction is North-West.
            String out = play.text("Alex: /location add home", "Alex: /tp 0 64 0", "op Alex", "Alex: /tp 30 64 40",
                    "Alex: /location show home", "Alex: /location show nowhere");
            assertHas(out, "Alex> --- home ---", "Alex> Coordinates: 0, 64, 0 [Copy](copy: 0 64 0)", "Alex> Dimension: Overworld",
                    "Alex> Biome: Plains", "Alex> Distance: 50 blocks to the North-West", "[Share](/location share send home )",
                    "Alex> No location named nowhere");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("/location show nowhere"), "Player> No location named nowhere in profile main");
        }
    }

    @Test
    void removeAsksThenRemoves() {
        try (Play play = Play.server(dir)) {
            // Steve's public spot is visible to Alex but cannot be removed by him. Without
            // confirm, Alex is only asked; with confirm, home goes, leaving Steve's spot alone in
            // the list.
            String out = play.text("join Steve", "op Steve", "Steve: /location add spot", "Steve: /location edit spot public true",
                    "Alex: /location add home", "Alex: /location edit home remove", "Alex: /location edit spot remove confirm",
                    "Alex: /location edit nowhere remove confirm", "Alex: /location edit home remove confirm", "Alex: /location list");
            assertHas(out, "Alex> Remove location home? [Yes](/location edit home remove confirm) [No]()",
                    "Alex> That location is not yours", "Alex> No location named nowhere", "Alex> Location home removed",
                    "Alex> --- Overworld ---\nAlex>   ⚑ spot (Public)");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("/location add home", "/location edit home remove confirm", "/location list"),
                    "Player> Location home removed", "Player> You have no saved locations");
        }
    }

    @Test
    void renameOwnAndAliasOthers() {
        try (Play play = Play.server(dir)) {
            // my_home finds "my home", with the underscore matching the space. Renaming it to "My
            // Home" changes only case and must not add a 2. Renaming Steve's spot only gives Alex
            // an alias, and rename with no name drops the alias.
            String out = play.text("join Steve", "op Steve", "Steve: /location add spot", "Steve: /location edit spot public true",
                    "Alex: /location add my home", "Alex: /location edit my_home rename My Home", "Alex: /location edit my_home rename",
                    "Alex: /location edit spot rename Steves", "Alex: /location list", "Alex: /location edit spot rename");
            assertHas(out, "Alex> Location my home renamed to My Home", "Alex> Give the new name", "Alex> You now see spot as Steves",
                    "Alex>   ⚑ Steves (Public)", "Alex> Alias removed");
            assertFalse(out.contains("My Home 2"), out);
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("/location add home", "/location edit home rename", "/location edit home rename Home"),
                    "Player> Give the new name", "Player> Location home renamed to Home");
        }
    }

    @Test
    void descriptionColorSymbol() {
        try (Play play = Play.server(dir)) {
            // Tries valid and invalid description, color and symbol values, then show reports the
            // stored ones.
            String out = play.text("Alex: /location add home", "Alex: /location edit home description A cosy place",
                    "Alex: /location edit home color red", "Alex: /location edit home color pink",
                    "Alex: /location edit home symbol star", "Alex: /location edit home symbol nope",
                    "Alex: /location edit nowhere description x", "Alex: /location show home");
            assertHas(out, "Alex> Description of home set", "Alex> Color of home set to red", "Alex> Unknown color: pink",
                    "Alex> Symbol of home set to ⭐ star", "Alex> Unknown symbol: nope", "Alex> No location named nowhere",
                    "Alex> Color: red", "Alex> Symbol: ⭐ star", "Alex> Description: A cosy place");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // In the unmodded run the symbol confirmation shows only the name, without the glyph.
            String out = play.text("/location add home", "/location edit home description Here", "/location edit home color red",
                    "/location edit home color pink", "/location edit home symbol star", "/location edit nowhere description x");
            assertHas(out, "Player> Description of home set", "Player> Color of home set to red", "Player> Unknown color: pink",
                    "Player> Symbol of home set to star", "Player> No location named nowhere in profile main");
        }
    }

    @Test
    void arrivalDistanceAndAnnouncementMode() {
        try (Play play = Play.start("singleplayer", dir)) {
            // arrivalDistance -1 resets to the default, and 129 is above the argument's limit of
            // 128.
            String out = play.text("/location add home", "/location edit home arrivalDistance 20", "/location edit home arrivalDistance -1",
                    "/location edit home arrivalDistance 129", "/location edit home announcement title",
                    "/location edit home announcement loud", "/location show home");
            assertHas(out, "Player> Arrival distance of home set to 20 blocks", "Player> Arrival distance of home reset to the default",
                    "Player> Integer must not be more than 128, found 129", "Player> Announcement of home set to title",
                    "Player> Unknown announcement mode: loud", "Player> Announcement: title");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("/location add home", "/location edit home arrivalDistance 8", "/location edit home announcement loud"),
                    "Player> Arrival distance of home set to 8 blocks", "Player> Unknown announcement mode: loud");
        }
    }

    @Test
    void publicNeedsGrantAndSwitch() {
        try (Play play = Play.server(dir)) {
            // Without op the grant is missing. Once op'd, making home public works and a repeat
            // reports it is already public. With allowPublic off, making it private still works
            // but making it public is refused.
            String out = play.text("Alex: /location add home", "Alex: /location edit home public true", "op Alex",
                    "Alex: /location edit home public true", "Alex: /location edit home public true",
                    "Alex: /location config world set allowPublic false", "Alex: /location edit home public false",
                    "Alex: /location edit home public true");
            assertHas(out, "Alex> You may not make locations public", "Alex> home is now public", "Alex> home is already public",
                    "Alex> home is now private", "Alex> Public locations are disabled on this server");
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            // A second player's public location may not share a name with an existing public one.
            assertHas(play.text("op Player", "/location add home", "/location edit home public true", "join Alex", "op Alex",
                    "Alex: /location add home", "Alex: /location edit home public true"), "Player> home is now public",
                    "Alex> A public location named home already exists");
        }
    }

    @Test
    void convertDeathIntoLocation() {
        try (Play play = Play.server(dir)) {
            play.run("op Alex", "Alex: /tp 20 64 0", "Alex: /kill", "tick 2");
            // Captures the id from the Show link of the Death entry. (?s) lets the pattern span
            // lines, so the list collapses to the id.
            String id = play.text("Alex: /location list").replaceAll("(?s).*Death @ [^\\[]*\\[Show\\]\\(/location show ([0-9a-f-]+)\\).*", "$1");
            // Convert only accepts death or spawnpoint entries, so home fails.
            String out = play.text("Alex: /location edit " + id + " convert Grave", "Alex: /location edit home convert Grave",
                    "Alex: /location list");
            assertHas(out, "Alex> Death @ ", " saved as location Grave", "Alex> There is no death or spawnpoint entry by that name to convert",
                    "Alex>   ☠ Grave  [Show]");
            // The only death was converted, so the Deaths section and its header are gone.
            assertFalse(out.contains("--- Deaths ---"), out);
        }
    }

    @Test
    void hideAndUnhideOthersPublic() {
        try (Play play = Play.server(dir)) {
            // Own locations cannot be hidden, but another player's public spot can. Hidden spots
            // leave the main list and appear under "list hidden" with their dimension and owner.
            String out = play.text("join Steve", "op Steve", "Steve: /location add spot", "Steve: /location edit spot public true",
                    "Alex: /location add home", "Alex: /location edit home hidden true", "Alex: /location edit spot hidden true",
                    "Alex: /location edit spot hidden true", "Alex: /location list", "Alex: /location list hidden",
                    "Alex: /location edit spot hidden false", "Alex: /location edit spot hidden false");
            assertHas(out, "Alex> Your own locations cannot be hidden", "Alex> spot is now hidden", "Alex> spot is already hidden",
                    "Alex> Hidden locations", "Alex>   ⚑ spot (Overworld) (Steve)", "Alex> spot is visible again", "Alex> spot is not hidden");
            // The slice from the repeated hide to the hidden section is the normal list, which
            // must not show the spot.
            String list = out.substring(out.indexOf("spot is already hidden"), out.indexOf("Hidden locations"));
            assertFalse(list.contains("⚑ spot"), list);
        }
    }

    @Test
    void teleportChecksGrantAndSwitch() {
        try (Play play = Play.server(dir)) {
            // Teleport needs the grant that op gives, and it is refused once allowTeleport is off.
            String out = play.text("Alex: /location add home", "Alex: /location teleport home", "op Alex", "Alex: /tp 100 64 100",
                    "Alex: /location teleport home", "Alex: /location teleport nowhere");
            assertHas(out, "Alex> You may not teleport", "Alex> Teleported to home", "Alex> No location named nowhere");
            assertHas(play.text("Alex: /location config world set allowTeleport false", "Alex: /location teleport home"),
                    "Alex> Teleport is disabled on this server");
        }
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            // Without op the unmodded teleport asks for level 2. With op it lands at 0.5, 64, 0.5,
            // the middle of home's block.
            String out = play.text("/location add home", "/location teleport home", "op Player", "/tp 50 64 50",
                    "/location teleport home", "/location teleport nowhere");
            assertHas(out, "Player> You need operator permission (level 2+) to use teleport.", "Player> Teleported to home",
                    "Player> Teleported Player to 0.5, 64, 0.5", "Player> No location named nowhere in profile main");
            // A respawn is kept at the exact spot, -3.5 here; the teleport goes to the block that holds it.
            Matcher respawn = Pattern.compile("show ([0-9a-f-]{36})").matcher(play.text("/tp -4 64 -1", "sleep", "tick 1", "/location list"));
            assertTrue(respawn.find());
            assertHas(play.text("/tp 50 64 50", "/location teleport " + respawn.group(1)), "Player> Teleported Player to -3.5, 64, -0.5");
        }
    }

    @Test
    void helpLinks() {
        try (Play play = Play.server(dir)) {
            // Exact equality: help prints these two lines and nothing more.
            List<String> out = play.run("Alex: /location help");
            assertEquals(List.of("Alex> Documentation: [Project page](https://mods.example/project)",
                    "Alex> Support: [Discord](https://chat.example/invite)"), out);
        }
        try (Play play = Play.start("client unmodded", dir.resolve("unmodded"))) {
            assertHas(play.text("/location help"), "Player> Documentation: [Project page](https://mods.example/project)");
        }
    }
}
