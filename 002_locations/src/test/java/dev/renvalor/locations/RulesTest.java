/*
 * Checks, one helper at a time, the pure rules the commands and services apply: name slugs and
 * aliases, track queries, announcement modes, profile names, dimension ordering, waypoint and
 * respawn spacing, retention of automatic entries, expiry of migration requests, guide grants,
 * config value checks and biome resolution. Each test builds its inputs in memory and calls the
 * helpers directly, with no game or run folder started. The located helper gives the tests respawn
 * locations that differ only by name and x coordinate.
 */
package dev.renvalor.locations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renvalor.locations.announcement.AnnouncementMode;
import dev.renvalor.locations.automatic.AutomaticLocationService;
import dev.renvalor.locations.command.biome.BiomeVariants;
import dev.renvalor.locations.command.config.PlayerConfigKeys;
import dev.renvalor.locations.command.config.WorldConfigKeys;
import dev.renvalor.locations.command.location.LocationListTargets;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.command.track.TrackAgeFilter;
import dev.renvalor.locations.command.track.TrackQueryParser;
import dev.renvalor.locations.command.waypoint.WaypointSupport;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.StoredWaypoint;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.LocationNames;
import dev.renvalor.locations.utils.SearchTiming;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, checked on their own. */
class RulesTest {
    /**
     * Builds a respawn location at (x, 64, 0) in overworld plains and renames it, so a test can
     * set up clashing names or spread entries along x.
     */
    private static Location located(String name, int x) {
        Location location = AutomaticLocationService.newRespawnLocation(x, 64, 0, "minecraft:plains", "minecraft:overworld", "Overworld", "heart");
        location.setName(name);
        return location;
    }

    @Test
    void namesBecomeSlugsWithNumberedAliases() {
        // Surrounding spaces are dropped and the inner run of spaces becomes one underscore: "  My
        // Home " gives My_Home.
        LocationNames.ResolvedName first = LocationNames.fromUserInput("  My   Home ", List.of());
        assertEquals("My_Home", first.slug());
        // My_Home counts as taken through the lower-case my_home, and suffix 2 is taken too, so
        // the first free slug is My_Home_3; the alias carries the same number after a space.
        List<Location> taken = List.of(located("my_home", 0), located("My_Home_2", 1));
        LocationNames.ResolvedName third = LocationNames.fromUserInput("My Home", taken);
        assertEquals("My_Home_3", third.slug());
        assertEquals("My Home 3", third.alias());
        // Input with no usable character and a 65-character name both give null rather than a
        // slug.
        assertNull(LocationNames.fromUserInput("!!!", List.of()));
        assertNull(LocationNames.fromUserInput("x".repeat(65), List.of()));
        // Quick add yields a lower-case slug and numbers it from 2 when the plain one already
        // exists.
        assertEquals("untitled_2", LocationNames.forQuickAdd("Untitled", List.of(located("untitled", 0))).slug());
    }

    @Test
    void trackQueries() {
        // For a cat the second argument is read as a variant and lower-cased, and the third as an
        // age.
        TrackQueryParser.Result cat = TrackQueryParser.parse("Cat", "TABBY", "baby");
        assertTrue(cat.success());
        assertEquals("tabby", cat.target().variant());
        assertEquals(TrackAgeFilter.BABY, cat.target().ageFilter());
        // For an entity without variants, the second argument is taken as the age instead.
        assertEquals(TrackAgeFilter.ADULT, TrackQueryParser.parse("zombie", "adult", null).target().ageFilter());
        assertEquals("locations.track.unknown_age", TrackQueryParser.parse("zombie", "old", null).errorKey());
        assertEquals("locations.track.unknown_age", TrackQueryParser.parse("cat", "tabby", "old").errorKey());
        // A baby creeper gives no_age, an error apart from unknown_age.
        assertEquals("locations.track.no_age", TrackQueryParser.parse("creeper", "baby", null).errorKey());
        assertTrue(TrackQueryParser.parse("creeper", null, null).success());
        assertEquals("locations.track.unknown_variant", TrackQueryParser.parse("cat", "fluffy", null).errorKey());
        assertEquals("locations.track.unknown_entity", TrackQueryParser.parse("foo", null, null).errorKey());
        assertNull(EntityTrackingHorizon.resolveEntityType("foo"));
        assertNull(EntityTrackingHorizon.resolveEntityType("foo bar"));
        // armor_stand is refused as unknown while iron_golem is accepted, so not every entity id
        // can be tracked.
        assertEquals("locations.track.unknown_entity", TrackQueryParser.parse("armor_stand", null, null).errorKey());
        assertTrue(TrackQueryParser.parse("iron_golem", null, null).success());
        // A blank entity and an age given in both slots are malformed queries rather than unknown
        // values.
        assertEquals("locations.track.invalid_query", TrackQueryParser.parse(" ", null, null).errorKey());
        assertEquals("locations.track.invalid_query", TrackQueryParser.parse("zombie", "baby", "baby").errorKey());
        // A variant name that itself contains an underscore, such as chestnut_whitedots, is
        // accepted whole.
        assertTrue(TrackQueryParser.parse("horse", "chestnut_whitedots", null).success());
    }

    @Test
    void announcementModes() {
        // Mode names match regardless of case; none counts as disabled while actionbar is enabled.
        assertTrue(AnnouncementMode.isValid("TITLE"));
        assertFalse(AnnouncementMode.isValid("loud"));
        assertFalse(AnnouncementMode.isEnabled("none"));
        assertTrue(AnnouncementMode.isEnabled("actionbar"));
    }

    @Test
    void profileNames() {
        // Letters, digits, dots, hyphens and underscores pass; a plus sign, a blank name and 65
        // characters fail.
        assertTrue(ProfileManager.isValidProfileName("Home.2"));
        assertTrue(ProfileManager.isValidProfileName("a-b_c"));
        assertFalse(ProfileManager.isValidProfileName("home+1"));
        assertFalse(ProfileManager.isValidProfileName(" "));
        assertFalse(ProfileManager.isValidProfileName("x".repeat(65)));
    }

    @Test
    void listTargetsNameDimensions() {
        // Short and path-only names map to minecraft ids, and a namespaced id is lower-cased.
        assertEquals("minecraft:the_nether", LocationListTargets.resolveDimensionId("Nether"));
        assertEquals("minecraft:the_end", LocationListTargets.resolveDimensionId("the_end"));
        assertEquals("minecraft:overworld", LocationListTargets.resolveDimensionId("overworld"));
        assertEquals("mymod:moon", LocationListTargets.resolveDimensionId("MyMod:Moon"));
        // The three vanilla dimensions come first in this order, overworld and nether although
        // neither is in the input, then the modded id; the blank entry is dropped.
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end", "mymod:moon"),
                new ArrayList<>(LocationListTargets.orderedDimensionIds(List.of("MyMod:Moon", "minecraft:the_end", " "))));
    }

    @Test
    void waypointSpacing() {
        // Against the waypoint at (10, 64, 10), an offset of 3 on every axis is inside
        // DUPLICATE_RADIUS but 4 on x alone is outside, so the radius bounds each axis on its own
        // rather than a straight-line distance.
        StoredWaypoint waypoint = new StoredWaypoint(UUID.randomUUID(), 10, 64, 10, "red", "minecraft:overworld");
        assertTrue(WaypointSupport.isWithinBlockRadius(new BlockPos(13, 67, 7), waypoint, WaypointSupport.DUPLICATE_RADIUS));
        assertFalse(WaypointSupport.isWithinBlockRadius(new BlockPos(14, 64, 10), waypoint, WaypointSupport.DUPLICATE_RADIUS));
        // The same block in another dimension is not nearby.
        assertFalse(WaypointSupport.hasNearby(List.of(waypoint), new BlockPos(10, 64, 10), "minecraft:the_nether", 3));
    }

    @Test
    void automaticEntriesAreKeptNewestFirstUpToTheRetention() {
        // Four entries at x = 0, 10, 20 and 30 with rising creation times are added one by one
        // under a retention of 2.
        List<Location> kept = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Location entry = located("respawn_" + i, i * 10);
            entry.setCreatedAt(1000L + i);
            kept = AutomaticLocationService.prependAndPrune(kept, entry, 2);
        }
        // Only the two newest survive, newest first.
        assertEquals(List.of("respawn_3", "respawn_2"), kept.stream().map(Location::getName).toList());
        // respawn_3 sits at (30, 64, 0): offsets (2, 2, 2) lie about 3.46 blocks away, within 4,
        // while (3, 3, 0) lie about 4.24 away, beyond it, so this check measures straight-line
        // distance, unlike the waypoint one.
        assertTrue(AutomaticLocationService.hasNearbyCoordinates(kept, 32, 66, 2, 4));
        assertFalse(AutomaticLocationService.hasNearbyCoordinates(kept, 33, 67, 0, 4));
    }

    @Test
    void migrationRequestsExpire() {
        ServerConfig config = new ServerConfig();
        ServerConfig.MigrationRequest fresh = new ServerConfig.MigrationRequest();
        // fresh is stamped at 1,000,000 ms; unstamped keeps its default timestamp.
        fresh.timestamp = 1_000_000;
        ServerConfig.MigrationRequest unstamped = new ServerConfig.MigrationRequest();
        config.migrations.add(fresh);
        config.migrations.add(unstamped);
        config.migration.requestTtlMs = 10_000;
        // At these values the test expects expiry only past 60,000 ms after the stamp: at
        // 1,060,000 the request is kept, one millisecond later it expires.
        assertFalse(ServerConfig.isMigrationExpired(config, fresh, 1_060_000));
        assertTrue(ServerConfig.isMigrationExpired(config, fresh, 1_060_001));
        // Purging at 1,000,000 removes just the unstamped request, so a missing stamp counts as
        // expired while fresh stays.
        assertEquals(1, ServerConfig.purgeExpiredMigrations(config, 1_000_000));
        assertEquals(List.of(fresh), config.migrations);
    }

    @Test
    void grantsComeFromTheWorldOrThePlayer() {
        ServerConfig config = new ServerConfig();
        UUID steve = UUID.randomUUID();
        PlayerConfig entry = new PlayerConfig();
        entry.uuid = steve.toString();
        entry.allowGuiding = true;
        config.players.add(entry);
        // A player entry with allowGuiding gives source CONFIG; a player with no entry is DENIED.
        assertEquals(PlayerGrantResolver.Source.CONFIG, PlayerGrantResolver.resolveGuide(config, steve).source());
        assertEquals(PlayerGrantResolver.Source.DENIED, PlayerGrantResolver.resolveGuide(config, UUID.randomUUID()).source());
        // Once the world allows guiding, the listed player reports PLAIN and an unlisted one
        // WORLD.
        config.allowGuiding = true;
        assertEquals(PlayerGrantResolver.Source.PLAIN, PlayerGrantResolver.resolveGuide(config, steve).source());
        assertEquals(PlayerGrantResolver.Source.WORLD, PlayerGrantResolver.resolveGuide(config, UUID.randomUUID()).source());
        // A guiding grant alone does not allow sharing.
        assertFalse(PlayerGrantResolver.canShare(config, steve));
    }

    @Test
    void configValuesAreCheckedBeforeTheyAreSet() {
        // validateValue returns null for an accepted value and a message otherwise.
        assertEquals("Value must be 'true' or 'false'.", WorldConfigKeys.validateValue("allowTeleport", "maybe"));
        assertNull(WorldConfigKeys.validateValue("allowTeleport", "false"));
        // foundDistance refuses 99 and takes 64; textColor refuses pink, and the player key
        // guideOnDeath rejects yes.
        assertNotNull(WorldConfigKeys.validateValue("foundDistance", "99"));
        assertNull(WorldConfigKeys.validateValue("foundDistance", "64"));
        assertNotNull(WorldConfigKeys.validateValue("textColor", "pink"));
        assertNotNull(PlayerConfigKeys.validateValue("guideOnDeath", "yes"));
        // A frequency of 0 is raised to 1 for tracking and 10 for biomes, and a 600 cooldown is
        // cut to 60.
        assertEquals(1, SearchTiming.normalizeTrackFrequency(0));
        assertEquals(10, SearchTiming.normalizeBiomeFrequency(0));
        assertEquals(60, SearchTiming.normalizeBiomeSearchCooldown(600));
    }

    @Test
    void biomeNamesResolveAgainstTheKnownOnes() {
        // The known overworld biomes here are plains and desert only.
        Set<Identifier> overworld = Set.of(Identifier.withDefaultNamespace("plains"), Identifier.withDefaultNamespace("desert"));
        // A bare name in any case and a namespaced id both resolve, giving two targets and no
        // unknown input.
        BiomeVariants.ResolveResult ok = BiomeVariants.resolveTargets(overworld, List.of("Plains", "minecraft:desert"));
        assertNull(ok.unknownInput());
        assertEquals(2, ok.targets().size());
        // Naming plains twice, once bare and once namespaced, is flagged as a duplicate; jungle is
        // not in the known set, so it comes back as the unknown input.
        assertTrue(BiomeVariants.resolveTargets(overworld, List.of("plains", "minecraft:plains")).duplicate());
        assertEquals("jungle", BiomeVariants.resolveTargets(overworld, List.of("plains", "jungle")).unknownInput());
    }
}
