/*
 * Stores each client profile's locations, deaths, respawns and waypoints in one JSON file named
 * after the profile, under the Fabric config directory. Every reader goes through loadData, which
 * parses, normalizes and returns a fresh Data. Every writer reads the whole file, replaces one
 * part and writes it back through saveData, so an update to one list keeps the others. Read and
 * parse failures are logged and become an empty Data, save and delete failures are only logged,
 * and rename reports failures by throwing.
 */
package dev.renvalor.locations.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

// Client-side persistence for locations keyed by profile.
public final class ClientProfileLocationStore {
    private static final Logger LOG = Logging.bootstrap();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ClientProfileLocationStore() {
    }

    /**
     * The field initializers are what a missing file yields. Gson builds Data through its no-arg
     * constructor, so they are also what it keeps for keys absent from the JSON.
     */
    public static final class Data {
        public int version = 1;
        public boolean hasMigrated = false;
        public List<Location> locations = new ArrayList<>();
        public List<Location> deaths = new ArrayList<>();
        public List<Location> respawns = new ArrayList<>();
        public List<StoredWaypoint> waypoints = new ArrayList<>();
    }

    // Load all data for a profile file.
    public static Data loadData(String profileName) {
        Path file = profileFile(profileName);
        if (!Files.exists(file)) {
            return new Data();
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // Array normalization runs on the raw tree first, and only its report decides whether
            // the file is rewritten below.
            boolean migrated = LocationJsonSupport.normalizeProfileLocationArrays(root);
            Data data = GSON.fromJson(root, Data.class);
            // normalize backfills createdAt and replaces null lists, and normalizeWaypoints
            // assigns missing ids. These changes are written only when migrated is true or a
            // caller saves later, so a backfilled timestamp or a generated waypoint id can differ
            // between two loads.
            data = normalize(data != null ? data : new Data());
            LocationJsonSupport.normalizeInMemory(data.locations);
            LocationJsonSupport.normalizeInMemory(data.deaths);
            LocationJsonSupport.normalizeInMemory(data.respawns);
            normalizeWaypoints(data.waypoints);
            if (migrated) {
                saveData(profileName, data);
            }
            return data;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            LOG.error("Failed to load client profile locations for {}: {}", profileName, e.getMessage());
            // A read or parse failure yields an empty profile rather than an exception.
            return new Data();
        }
    }

    // Save the profile data file.
    public static void saveData(String profileName, Data data) {
        Path file = profileFile(profileName);
        try {
            Files.createDirectories(file.getParent());
            // normalize mutates the passed Data before serializing, so the caller's object also
            // gains empty lists and backfilled createdAt values.
            Files.writeString(file, GSON.toJson(normalize(data)));
        } catch (IOException e) {
            LOG.error("Failed to save client profile locations for {}: {}", profileName, e.getMessage());
        }
    }

    // Load the standard location list.
    public static List<Location> load(String profileName) {
        // Each call rereads and renormalizes the whole file, and the result is a new list the
        // caller may change freely.
        return new ArrayList<>(loadData(profileName).locations);
    }

    public static List<Location> loadDeaths(String profileName) {
        return new ArrayList<>(loadData(profileName).deaths);
    }

    public static List<Location> loadRespawns(String profileName) {
        return new ArrayList<>(loadData(profileName).respawns);
    }

    // Save the standard location list while preserving other profile data.
    public static void save(String profileName, List<Location> locations) {
        // Read-modify-write: deaths, respawns, waypoints and hasMigrated are kept as stored, and
        // only the location list is replaced.
        Data data = loadData(profileName);
        data.locations = new ArrayList<>(locations);
        saveData(profileName, data);
    }

    public static boolean isProfileMigrated(String profileName) {
        return loadData(profileName).hasMigrated;
    }

    public static void markProfileMigrated(String profileName) {
        Data data = loadData(profileName);
        data.hasMigrated = true;
        saveData(profileName, data);
    }

    // Update automatic deaths and respawns while preserving other profile data.
    public static void saveAutomatic(String profileName, List<Location> deaths, List<Location> respawns) {
        Data data = loadData(profileName);
        data.deaths = new ArrayList<>(deaths);
        data.respawns = new ArrayList<>(respawns);
        saveData(profileName, data);
    }

    public static void delete(String profileName) {
        Path file = profileFile(profileName);
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            LOG.error("Failed to delete client profile locations for {}: {}", profileName, e.getMessage());
        }
    }

    public static void rename(String fromProfile, String toProfile) {
        Path from = profileFile(fromProfile);
        Path to = profileFile(toProfile);
        // Both checks come before the move, so the call throws rather than overwrite an existing
        // profile. An IOException during the move is also rethrown as IllegalStateException, with
        // the cause kept.
        if (!Files.exists(from)) {
            throw new IllegalStateException("Profile file missing: " + fromProfile);
        }
        if (Files.exists(to)) {
            throw new IllegalStateException("Profile already exists: " + toProfile);
        }
        try {
            Files.createDirectories(to.getParent());
            Files.move(from, to);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to rename profile: " + e.getMessage(), e);
        }
    }

    // Path resolution for a profile data file.
    private static Path profileFile(String profileName) {
        // The profile name becomes the file name exactly as given, with .json appended.
        return profilesDir().resolve(profileName + ".json");
    }

    public static Path profilesDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("dev.renvalor.locations").resolve("profiles");
    }

    /**
     * Names are file names minus .json, sorted in natural String order, so alpha.json and
     * beta.json yield [alpha, beta]. The normal result comes from Stream.toList and is
     * unmodifiable, while a missing directory or a listing error yields an empty ArrayList.
     */
    public static java.util.List<String> listProfileNames() {
        Path dir = profilesDir();
        if (!Files.exists(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files
                    .filter(p -> p.getFileName().toString().endsWith(".json"))
                    .map(p -> {
                        String n = p.getFileName().toString();
                        return n.substring(0, n.length() - ".json".length());
                    })
                    .sorted()
                    .toList();
        } catch (IOException e) {
            LOG.error("Failed to list profiles: {}", e.getMessage());
            return new ArrayList<>();
        }
    }

    // Defensive normalization for optional profile collections.
    private static Data normalize(Data data) {
        if (data.locations == null) {
            data.locations = new ArrayList<>();
        }
        if (data.deaths == null) {
            data.deaths = new ArrayList<>();
        }
        if (data.respawns == null) {
            data.respawns = new ArrayList<>();
        }
        ensureCreatedAt(data.locations);
        ensureCreatedAt(data.deaths);
        ensureCreatedAt(data.respawns);
        if (data.waypoints == null) {
            data.waypoints = new ArrayList<>();
        }
        return data;
    }

    private static void normalizeWaypoints(java.util.List<StoredWaypoint> waypoints) {
        if (waypoints == null) {
            return;
        }
        for (StoredWaypoint waypoint : waypoints) {
            if (waypoint == null) {
                continue;
            }
            // Blank ids count as missing and get a random UUID. Dimensions are lowercased with
            // Locale.ROOT so the case folding does not depend on the JVM's default locale.
            if (waypoint.id == null || waypoint.id.isBlank()) {
                waypoint.id = UUID.randomUUID().toString();
            }
            if (waypoint.dimension != null) {
                waypoint.dimension = waypoint.dimension.toLowerCase(Locale.ROOT);
            }
        }
    }

    // Backfill createdAt for older profiles that lacked timestamps.
    private static void ensureCreatedAt(List<Location> locations) {
        // One timestamp is taken per call, so every backfilled entry in the list gets the same
        // createdAt. Null entries are skipped, and any value of zero or below counts as unset.
        long now = System.currentTimeMillis();
        for (Location location : locations) {
            if (location != null && location.getCreatedAt() <= 0) {
                location.setCreatedAt(now);
            }
        }
    }
}
