/*
 * Per-player record kept as <uuid>.json in the players folder, bound by Gson to its public fields:
 * location lists, shares, waypoints, hidden entries, flags, and colour, symbol and numeric
 * overrides. load parses a tree, renames legacy keys, normalizes the announcement JSON, binds it,
 * refills null collections, stamps missing creation times, normalizes the distance mode and
 * in-memory announcements, and writes the file back when the JSON was migrated. A read or parse
 * failure yields a fresh default record.
 */
package dev.renvalor.locations.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class Player {
	private static final Logger LOG = Logging.bootstrap();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public int version = 1;
	public List<Location> locations = new ArrayList<>();
	public List<Location> deaths = new ArrayList<>();
	public List<Location> respawns = new ArrayList<>();
	public List<SharedLocation> shared = new ArrayList<>();
	public List<StoredWaypoint> waypoints = new ArrayList<>();
	public List<String> hidden = new ArrayList<>();
	public boolean autoDecline = false;
	public boolean guideOnDeath = true;
	public boolean receiveAnnouncements = true;
	public boolean migrationPrompt = true;
	public boolean hasMigrated = false;
	public boolean debug = false;
	public String locationColor;
	public String mobColor;
	public String biomeColor;
	public String waypointColor;
	public String textColor;
	public String successColor;
	public String failureColor;
	public String accentColor;
	public String linkColor;
	public String headingColor;
	public String symbol;
	public String deathSymbol;
	public String respawnSymbol;
	public String distanceMode;

	/**
	 * Maps old key to current key; the renamed value then binds to the field named on the right,
	 * such as announcementCooldown or maxBiomeDistance.
	 */
	private static final Map<String, String> LEGACY_PLAYER_KEYS = Map.ofEntries(
			Map.entry("defaultLocationColor", "locationColor"),
			Map.entry("defaultMobColor", "mobColor"),
			Map.entry("defaultBiomeColor", "biomeColor"),
			Map.entry("defaultTextColor", "textColor"),
			Map.entry("defaultSuccessColor", "successColor"),
			Map.entry("defaultFailureColor", "failureColor"),
			Map.entry("defaultAccentColor", "accentColor"),
			Map.entry("defaultLinkColor", "linkColor"),
			Map.entry("defaultHeadingColor", "headingColor"),
			Map.entry("defaultSymbol", "symbol"),
			Map.entry("defaultDeathSymbol", "deathSymbol"),
			Map.entry("defaultRespawnSymbol", "respawnSymbol"),
			Map.entry("announcementCooldownSeconds", "announcementCooldown"),
			Map.entry("searchRadius", "maxBiomeDistance"));

	/**
	 * Gson builds Player through its no-arg constructor, so any key absent from the file keeps
	 * these initial values of -1.
	 */
	public int arrivalDistance = -1;
	public int foundDistance = -1;
	public int biomeDistance = -1;
	public int maxBiomeDistance = -1;
	public int announcementCooldown = -1;
	public int deathRetention = -1;
	public int respawnRetention = -1;

	public static class SharedLocation {
		public String ownerUuid;
		public String ownerName;
		public Location location;
	}

	public static class ViewerAlias {
		public String locationId;
		public String alias;
	}

	public List<ViewerAlias> aliases = new ArrayList<>();

	public static Player load(MinecraftServer server, UUID uuid) {
		Path file = Storage.getPlayersDir(server).resolve(uuid + ".json");
		if (!Files.exists(file)) {
			return new Player();
		}
		try {
			// A root that is not a JSON object makes getAsJsonObject throw IllegalStateException,
			// which is caught below.
			JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
			boolean migrated = migrateLegacyPlayerKeys(root);
			migrated |= LocationJsonSupport.normalizePlayerLocationArrays(root);
			Player data = GSON.fromJson(root, Player.class);
			if (data == null) {
				return new Player();
			}
			// A JSON null such as "locations": null replaces the initializer, so every collection
			// is restored here before anything iterates it.
			if (data.locations == null) data.locations = new ArrayList<>();
			if (data.deaths == null) data.deaths = new ArrayList<>();
			if (data.respawns == null) data.respawns = new ArrayList<>();
			// Creation times must be stamped after the nulls are replaced, because ensureCreatedAt
			// iterates the lists.
			ensureCreatedAt(data.locations);
			ensureCreatedAt(data.deaths);
			ensureCreatedAt(data.respawns);
			if (data.shared == null) data.shared = new ArrayList<>();
			if (data.hidden == null) data.hidden = new ArrayList<>();
			if (data.aliases == null) data.aliases = new ArrayList<>();
			if (data.waypoints == null) data.waypoints = new ArrayList<>();
			data.distanceMode = DistanceText.normalizeOverrideMode(data.distanceMode);
			LocationJsonSupport.normalizePlayerInMemory(data);
			// Only JSON migration triggers a write-back. Stamped creation times and the normalized
			// distanceMode alone are not saved, so they are computed again on each load until
			// something else saves the record.
			if (migrated) {
				save(server, uuid, data);
			}
			return data;
		} catch (IOException | JsonParseException | IllegalStateException e) {
			LOG.error("Failed to load player data {}: {}", uuid, e.getMessage());
			return new Player();
		}
	}

	/**
	 * Overwrites the whole file with the current object; the folder is created first for a player
	 * who has never been saved.
	 */
	public static void save(MinecraftServer server, UUID uuid, Player data) {
		try {
			Path dir = Storage.getPlayersDir(server);
			Files.createDirectories(dir);
			Files.writeString(dir.resolve(uuid + ".json"), GSON.toJson(data));
		} catch (IOException e) {
			LOG.error("Failed to save player data {}: {}", uuid, e.getMessage());
		}
	}

	/**
	 * When both old and new keys exist, the new key keeps its value and the old one is dropped.
	 * Example: defaultSymbol "x" with symbol "y" leaves symbol "y". Any old key that is present
	 * counts as a change.
	 */
	private static boolean migrateLegacyPlayerKeys(JsonObject root) {
		boolean changed = false;
		for (Map.Entry<String, String> entry : LEGACY_PLAYER_KEYS.entrySet()) {
			if (!root.has(entry.getKey())) continue;
			if (!root.has(entry.getValue())) {
				root.add(entry.getValue(), root.get(entry.getKey()));
			}
			root.remove(entry.getKey());
			changed = true;
		}
		return changed;
	}

	/**
	 * Every entry stamped in one call gets the same timestamp; zero or negative values count as
	 * unset.
	 */
	private static void ensureCreatedAt(List<Location> locations) {
		long now = System.currentTimeMillis();
		for (Location location : locations) {
			if (location != null && location.getCreatedAt() <= 0L) {
				location.setCreatedAt(now);
			}
		}
	}
}
