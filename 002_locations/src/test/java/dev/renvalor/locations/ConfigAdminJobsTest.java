/*
 * Drives scripted game sessions through Play and checks the chat transcript and the files left in
 * the temporary run folder, covering config, admin, profile, migration and handshake commands and
 * the work done when a server starts. Play runs in server, modded client, unmodded client and
 * singleplayer modes. In server mode a "Name: ..." line runs as that player, and an unprefixed
 * command answers from the console. In the client modes an unprefixed command answers as Player.
 * Each session is closed by try-with-resources before the next one opens, and a later session on
 * the same folder reads the files the earlier one wrote, which is how local profiles are carried
 * into modded runs.
 */
package dev.renvalor.locations;

import static dev.renvalor.locations.Play.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config, admin, profile, migration and handshake jobs, and the work done at start. */
class ConfigAdminJobsTest {
    /**
     * Paths are relative to the run folder. DATA is the world data folder, where the start-up work
     * looks for the legacy config, player files and migrations.json.
     */
    private static final String DATA = "server/world/data/dev.renvalor.locations/";
    /**
     * Server-side settings are written here, while an unmodded client keeps its player settings in
     * the client config below.
     */
    private static final String SERVER_CONFIG = "server/config/dev.renvalor.locations/config.json";
    private static final String CLIENT_CONFIG = "client/config/dev.renvalor.locations/client.json";

    /**
     * JUnit gives each test a new folder. When a test needs a second, independent session, it
     * resolves a subfolder so the modes share no files.
     */
    @TempDir
    Path dir;

    @Test
    void configReloadNeedsAdmin() {
        // The same reload is refused before op and accepted after it within one session; in
        // singleplayer it needs no op step at all.
        try (Play play = Play.start("client modded", dir)) {
            assertHas(play.text("/location config reload"), "Player> You are not a Locations admin");
            assertHas(play.text("op Player", "/location config reload"), "Player> Configuration reloaded");
        }
        try (Play play = Play.start("singleplayer", dir.resolve("sp"))) {
            assertHas(play.text("/location config reload"), "Player> Configuration reloaded");
        }
    }

    @Test
    void worldConfigListGetSet() {
        try (Play play = Play.server(dir)) {
            // The script covers each failure path first: an unknown key, then a non-boolean value
            // for a boolean key. After that it makes one valid boolean change and tries a numeric
            // change.
            String out = play.text("op Alex", "Alex: /location config world list", "Alex: /location config world get allowTeleport",
                    "Alex: /location config world get nope", "Alex: /location config world set allowTeleport maybe",
                    "Alex: /location config world set allowTeleport false", "Alex: /location config world set foundDistance 99");
            assertHas(out, "Alex> --- World settings ---", "Alex>   allowTeleport: true", "Alex>   symbol: ⚑ flag",
                    "Alex> Unknown setting: nope", "Alex> Value must be 'true' or 'false'.", "Alex> Set world setting allowTeleport to false");
            // The boolean change reaches the server config file, but the attempt to set
            // foundDistance to 99 leaves the stored value at 5.
            assertTrue(play.file(SERVER_CONFIG).contains("\"allowTeleport\": false"));
            assertTrue(play.file(SERVER_CONFIG).contains("\"foundDistance\": 5"));
        }
        // In modded client mode an op'd player can also change a world setting, and get reads back
        // the new value.
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            assertHas(play.text("op Player", "/location config world set allowGuiding false", "/location config world get allowGuiding"),
                    "Player> Set world setting allowGuiding to false", "Player>   allowGuiding: false");
        }
    }

    @Test
    void playerConfigListGetSet() {
        try (Play play = Play.server(dir)) {
            // Player settings need no op. The script sets foundDistance to 9 and reads it back,
            // then sets -1 and reads again. The final unprefixed call comes from the console,
            // which is refused because player settings belong to a player.
            String out = play.text("Alex: /location config player list", "Alex: /location config player set guideOnDeath yes",
                    "Alex: /location config player set guideOnDeath false", "Alex: /location config player get guideOnDeath",
                    "Alex: /location config player set foundDistance 9", "Alex: /location config player get foundDistance",
                    "Alex: /location config player set foundDistance -1", "Alex: /location config player get foundDistance",
                    "Alex: /location config player get nope", "location config player list");
            assertHas(out, "Alex> --- Player settings ---", "Alex>   foundDistance: 5 (default)", "Alex> Value must be 'true' or 'false'.",
                    "Alex> Set player setting guideOnDeath to false", "Alex>   guideOnDeath: false", "Alex>   foundDistance: 9",
                    "Alex> Unknown setting: nope", "console> This command must be run by a player");
            // Setting -1 resets to the default: the last "5 (default)" must come after the "9", so
            // the second get, not only the first listing, reports the default.
            assertTrue(out.lastIndexOf("foundDistance: 5 (default)") > out.indexOf("foundDistance: 9"), out);
        }
        // With an unmodded client the setting is stored in the client config file rather than on
        // the server.
        try (Play play = Play.unmodded(dir.resolve("unmodded"))) {
            assertHas(play.text("/location config player set guideOnDeath false", "/location config player get guideOnDeath"),
                    "Player> Set player setting guideOnDeath to false", "Player>   guideOnDeath: false");
            assertTrue(play.file(CLIENT_CONFIG).contains("\"guideOnDeath\": false"));
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            assertHas(play.text("/location config player set receiveAnnouncements false"), "Player> Set player setting receiveAnnouncements to false");
        }
    }

    @Test
    void adminGrantAndList() {
        try (Play play = Play.server(dir)) {
            // Steve adds a spot first so that he has an entry in the server config. Nobody never
            // joined, so the grant to him fails. Flying is not a permission name.
            String out = play.text("join Steve", "Steve: /location add spot", "op Alex", "Alex: /location admin grant Steve public true",
                    "Alex: /location admin grant Steve flying true", "Alex: /location admin grant Nobody public true",
                    "Alex: /location admin list Steve", "Steve: /location edit spot public true", "Steve: /location admin list Steve");
            // The listing shows where each value comes from: a granted flag reads "player setting"
            // and an untouched one reads "world default". The grant lets Steve make his spot
            // public, but his own admin list call ends in an argument error.
            assertHas(out, "Alex> Set public to true for Steve", "Alex> Unknown permission: flying", "Alex> No such player in the server config",
                    "Alex> --- Permissions of Steve", "Alex>   public: true (player setting)", "Alex>   guiding: true (world default)",
                    "Alex>   admin: false", "Alex>   ⚑ spot", "Steve> spot is now public", "Steve> Incorrect argument for command");
        }
    }

    @Test
    void adminRemovePlayerData() {
        try (Play play = Play.server(dir)) {
            // Without confirm the first call only asks. With confirm the data is removed, so the
            // third call finds no such player.
            String out = play.text("join Steve", "Steve: /location add spot", "op Alex", "Alex: /location admin remove Steve",
                    "Alex: /location admin remove Steve confirm", "Alex: /location admin remove Steve");
            assertHas(out, "Alex> Remove all stored data of Steve? [Yes](/location admin remove Steve confirm) [No]()",
                    "Alex> Removed the stored data of Steve", "Alex> No such player in the server config");
            assertFalse(play.file(SERVER_CONFIG).contains("Steve"));
        }
    }

    @Test
    void orphanNoticeCleanupAndIgnore() {
        try (Play play = Play.server(dir)) {
            // The whitelist holds only Alex, so Steve and Bob, who both stored a location, are
            // left as orphans once everyone has left.
            play.run("join Steve", "join Bob", "Steve: /location add spot", "Bob: /location add b", "op Alex", "whitelist on",
                    "whitelist add Alex", "leave Steve", "leave Bob", "leave Alex");
            // On rejoin Alex gets the orphan notice with Remove and Ignore links. The script uses
            // both, repeats ignore to show that a second call finds no orphan, and tries Alex, who
            // is whitelisted.
            String out = play.text("join Alex", "Alex: /location admin cleanup orphan Steve", "Alex: /location admin cleanup ignore Bob",
                    "Alex: /location admin cleanup ignore Bob", "Alex: /location admin cleanup orphan Alex");
            assertHas(out, "Alex> [Locations] Stored data exists for Steve who is not on the whitelist.  [Remove](/location admin cleanup orphan Steve) [Ignore](/location admin cleanup ignore Steve)",
                    "Alex> Removed the stored data of Steve", "Alex> Stored data of Bob will be ignored from now on",
                    "Alex> No orphaned data for Bob", "Alex> No orphaned data for Alex");
            play.run("leave Alex");
            // After one orphan is removed and the other ignored, a fresh join must show no orphan
            // notice.
            assertFalse(play.text("join Alex").contains("Stored data exists"), "Steve removed, Bob ignored");
        }
    }

    @Test
    void profileListAddRenameSwitchRemove() {
        try (Play play = Play.start("client unmodded", dir)) {
            // After 41 ticks the unmodded client runs in profile mode and, finding no profile,
            // offers to create one.
            assertHas(play.text("tick 41"), "Player> No active profile. Create one? [Yes](/location profile add ) [No]()");
            // my+home breaks the name rule. Main clashes with main, and switch Second finds
            // second, so profile names compare without case. home is added to main before second
            // exists, which gives the counts 1 and 0.
            String out = play.text("/location profile list", "/location profile add main", "/location profile add my+home",
                    "/location profile add Main", "/location add home", "/location profile add second", "/location profile switch Second",
                    "/location profile list", "/location profile rename second other", "/location profile rename nope x",
                    "/location profile switch nope", "/location profile remove other", "/location profile remove other confirm",
                    "/location profile remove other", "/location profile list");
            assertHas(out, "Player> You have no profiles", "Player> Profile main added", "Player> Profile names are 1 to 64",
                    "Player> Profile Main already exists", "Player> Active profile is now second", "Player> main (1 location)",
                    "Player> second (0 locations) (active)", "Player> Profile second renamed to other", "Player> No profile named nope",
                    "Player> Remove profile other and its locations? [Yes](/location profile remove other confirm) [No]()",
                    "Player> Profile other removed", "Player> main (1 location) (active)");
            // Removing a profile also deletes its JSON file.
            assertFalse(play.exists("client/config/dev.renvalor.locations/profiles/other.json"));
        }
    }

    @Test
    void migrationRequestApprovalAndUpload() {
        // The unmodded session stores two locations in profile main, which the modded session
        // below then offers to migrate.
        try (Play play = Play.unmodded(dir)) {
            play.run("/location add home", "/location add mine");
        }
        try (Play play = Play.start("client modded", dir)) {
            // An empty script only collects what the modded join prints.
            assertHas(play.text(""), "Player> This server has the Locations mod. Migrate a local profile? [Yes](/location migrate ) [No]");
            // A second request while one is pending is refused. The admin list then shows the
            // location count and the size estimate.
            String out = play.text("/location migrate main", "/location migrate main", "op Player", "/location admin migration list");
            assertHas(out, "Player> Migration request for profile main sent (2 locations, about 1 KB)",
                    "Player> You already have a pending migration request", "Player: 2 locations (~1 KB), status=pending");
            // A made-up token is rejected while the request is unapproved. Accepting it prints a
            // Migrate link that carries the real token.
            out = play.text("/location migrate main abcdef", "/location admin migration accept Player");
            assertHas(out, "Player> Invalid or unapproved migration token", "Player> Migration request of Player accepted");
            // (?s) lets .* span lines, so replaceAll reduces the whole transcript to the hex token
            // captured from the link. If no link matched, the string would stay whole and the
            // migrate call below would fail.
            String token = out.replaceAll("(?s).*\\[Migrate\\]\\(/location migrate main ([0-9a-f]+)\\).*", "$1");
            assertHas(play.text("/location migrate main " + token, "/location list"), "Player> Migrated 2 locations from profile main (0 skipped)",
                    "Player>   ⚑ home", "Player>   ⚑ mine");
            // After the upload the source profile file carries hasMigrated set to true.
            assertTrue(play.file("client/config/dev.renvalor.locations/profiles/main.json").contains("\"hasMigrated\": true"));
        }
    }

    /**
     * Builds one location object for a hand-written profile file. x and z are fixed at 1.0 in the
     * overworld, so only id, name, y and color vary between entries.
     */
    private static String location(String id, String name, int y, String color) {
        return "{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"x\": 1.0, \"y\": " + y
                + ", \"z\": 1.0, \"dimension\": \"minecraft:overworld\", \"color\": \"" + color + "\"}";
    }

    @Test
    void migrationSkipsInvalidAndDuplicateLocations() {
        // a1 is the control entry. a2 changes its name, a3 its height, a4 its color, and a5 only
        // the letter case of its name. All four are expected to be skipped, which gives 1 migrated
        // and 4 skipped.
        Play.write(dir, "client/config/dev.renvalor.locations/profiles/main.json", "{\"locations\": ["
                + String.join(", ", location("a1", "home", 64, "red"), location("a2", "!!!", 64, "red"), location("a3", "high", 5000, "red"),
                        location("a4", "pinky", 64, "pink"), location("a5", "HOME", 64, "red")) + "]}");
        try (Play play = Play.start("client modded", dir)) {
            // The request is sent before op, and op then lets the same player accept its own
            // request.
            play.run("/location migrate main", "op Player");
            String out = play.text("/location admin migration accept Player");
            String token = out.replaceAll("(?s).*\\[Migrate\\]\\(/location migrate main ([0-9a-f]+)\\).*", "$1");
            assertHas(play.text("/location migrate main " + token, "/location list"), "Player> Migrated 1 locations from profile main (4 skipped)",
                    "Player>   ⚑ home");
        }
    }

    @Test
    void migrationRequestsStayWithinTheLimits() throws java.io.IOException {
        // Loads the bundled default server config and lowers maxLocationsPerRequest from 256 to 1
        // before any session starts. replace is literal, so the limit changes only if the default
        // file holds exactly that text.
        try (java.io.InputStream defaults = getClass().getResourceAsStream("/assets/locations/config/defaults/server-config.json")) {
            Play.write(dir, SERVER_CONFIG, new String(defaults.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                    .replace("\"maxLocationsPerRequest\": 256", "\"maxLocationsPerRequest\": 1"));
        }
        try (Play play = Play.unmodded(dir)) {
            play.run("/location add home", "/location add mine");
        }
        try (Play play = Play.start("client modded", dir)) {
            // Two stored locations exceed the limit of 1. With allowMigration then switched off,
            // the request is refused as disabled.
            assertHas(play.text("/location migrate main"), "Player> Too many locations: at most 1 per request");
            assertHas(play.text("op Player", "/location config world set allowMigration false", "/location migrate main"),
                    "Player> Migration is disabled on this server");
        }
    }

    @Test
    void migrationCancelDeclineDelete() {
        try (Play play = Play.unmodded(dir)) {
            play.run("/location add home");
        }
        try (Play play = Play.start("client modded", dir)) {
            // The script cancels with nothing pending, requests and cancels, then requests again.
            // The admin declines that request. The list keeps the declined entry until delete
            // removes it, after which the list is empty and accepting an unknown player fails.
            String out = play.text("/location migrate main cancel", "/location migrate main", "/location migrate main cancel",
                    "/location migrate main", "op Player", "/location admin migration decline Player", "/location admin migration list",
                    "/location admin migration delete Player", "/location admin migration list", "/location admin migration accept Nobody");
            assertHas(out, "Player> You have no pending migration request", "Player> Migration request for profile main cancelled",
                    "Player> Player declined your migration request.", "status=declined", "Player> Migration request of Player deleted",
                    "Player> There are no migration requests", "Player> No migration request from Nobody");
        }
    }

    @Test
    void pendingMigrationNoticeAtAdminJoin() {
        try (Play play = Play.unmodded(dir)) {
            play.run("/location add home");
        }
        try (Play play = Play.start("client modded", dir)) {
            // Alex is op'd and the request is sent while Alex is online. Leaving and rejoining
            // makes the pending-request notice appear for the admin.
            play.run("join Alex", "op Alex", "/location migrate main");
            play.run("leave Alex");
            assertHas(play.text("join Alex"), "Alex> [Locations] Player requested migration of 1 locations (~1 KB). [Accept](/location admin migration accept Player) [Decline]");
        }
    }

    @Test
    void handshakeDecidesTheMode() {
        // Before 41 ticks the unmodded client has no /location command; after them it is in
        // profile mode and asks for a profile. In modded mode add works at once, but profile
        // commands are not accepted.
        try (Play play = Play.start("client unmodded", dir)) {
            assertHas(play.text("/location add home"), "Player> Unknown or incomplete command");
            assertHas(play.text("tick 41", "/location add home"), "Player> No active profile. Create one?");
        }
        try (Play play = Play.start("client modded", dir.resolve("modded"))) {
            assertHas(play.text("/location add home", "/location profile list"), "Player> Location home added",
                    "Player> Incorrect argument for command");
        }
    }

    @Test
    void startMigratesLegacyFilesAndPurgesExpiredRequests() throws java.io.IOException {
        // Builds the legacy layout in the world data folder: a flat config, a player file named by
        // a random UUID whose location has no id, and one migration entry with timestamp 1000.
        Play.write(dir, DATA + "config.json", "{\"allowTeleport\": false}");
        Play.write(dir, DATA + "players/" + java.util.UUID.randomUUID() + ".json",
                "{\"locations\": [{\"name\": \"old\", \"x\": 1, \"y\": 64, \"z\": 1, \"dimension\": \"minecraft:overworld\"}]}");
        Play.write(dir, DATA + "migrations.json", "{\"migrations\": [{\"uuid\": \"x\", \"timestamp\": 1000, \"token\": \"\"}]}");
        // Starting moves the legacy setting into the server config, keeps a .pre-v2-migration
        // copy, deletes the original and drops the old migration entry.
        try (Play play = Play.start("server", dir)) {
            assertTrue(play.file(SERVER_CONFIG).contains("\"allowTeleport\": false"));
            assertTrue(play.exists(DATA + "config.json.pre-v2-migration"));
            assertFalse(play.exists(DATA + "config.json"));
            assertFalse(play.file(DATA + "migrations.json").contains("\"uuid\": \"x\""));
        }
        // The player files are read after the session has closed. The one that holds "old" must
        // now carry a 36-character id made of hex digits and dashes.
        try (java.util.stream.Stream<Path> files = java.nio.file.Files.list(dir.resolve(DATA + "players"))) {
            String stored = files.map(file -> {
                try {
                    return java.nio.file.Files.readString(file);
                } catch (java.io.IOException e) {
                    // Files.readString throws a checked IOException, which a stream lambda cannot
                    // throw, so it is wrapped unchecked.
                    throw new java.io.UncheckedIOException(e);
                }
            }).filter(text -> text.contains("\"old\"")).findFirst().orElseThrow();
            assertTrue(stored.matches("(?s).*\"id\": \"[0-9a-f-]{36}\".*"), stored);
        }
    }

    @Test
    void singleplayerWorldKeepsClientConfig() {
        // An unmodded session stores a player setting in the client config. The singleplayer world
        // run in between must leave it alone, so the last unmodded session still reads false.
        try (Play play = Play.unmodded(dir)) {
            play.run("/location config player set guideOnDeath false");
        }
        try (Play play = Play.start("singleplayer", dir)) {
            assertHas(play.text("/location add home"), "Player> Location home added");
        }
        try (Play play = Play.start("client unmodded", dir)) {
            assertHas(play.text("tick 41", "/location config player get guideOnDeath"), "Player>   guideOnDeath: false");
        }
    }

    @Test
    void playerDebugReachesTheClientLog() throws java.io.IOException {
        // The SLF4J simple logger writes to a file whose path this system property gives. Without
        // the property, Path.of fails.
        Path log = Path.of(System.getProperty("org.slf4j.simpleLogger.logFile"));
        String mirrored = "INFO locations-client - [ locations ] [ Player ] inspect biome_search";
        try (Play play = Play.start("client modded", dir)) {
            // Records the log length before the commands so that only text written during this
            // test is compared.
            int start = java.nio.file.Files.readString(log).length();
            play.run("/location config player set debug true", "/location inspect biome_search");
            String on = java.nio.file.Files.readString(log).substring(start);
            play.run("/location config player set debug false", "/location inspect biome_search");
            // Starts after the slice taken while debug was on, so only lines logged after debug is
            // switched off are checked.
            String off = java.nio.file.Files.readString(log).substring(start + on.length());
            assertHas(on, mirrored);
            assertFalse(off.contains(mirrored), off);
        }
    }
}
