/*
 * Brings raw player and profile JSON for saved locations up to the current announcement format
 * before Gson binds it, and reapplies announcement rules to objects after binding. The JSON pass
 * walks the "locations", "deaths" and "respawns" arrays; for player roots it also walks each
 * "shared" entry's nested "location" and makes sure "aliases" is an array. Every JSON helper
 * reports whether it changed anything, so Player.load can decide to write the file back.
 * Player.load runs the JSON pass first, then the in-memory pass on the bound Player.
 */
package dev.renvalor.locations.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.renvalor.locations.announcement.AnnouncementMode;

import java.util.ArrayList;
import java.util.List;

public final class LocationJsonSupport {
	private LocationJsonSupport() {
	}

	/**
	 * The flags are combined with |= rather than ||, so every step runs even after an earlier one
	 * has reported a change.
	 */
	public static boolean normalizePlayerLocationArrays(JsonObject playerRoot) {
		if (playerRoot == null) return false;
		boolean changed = false;
		changed |= normalizeLocationArray(playerRoot, "locations");
		changed |= normalizeLocationArray(playerRoot, "deaths");
		changed |= normalizeLocationArray(playerRoot, "respawns");
		changed |= normalizeSharedLocations(playerRoot);
		changed |= normalizeViewerAliases(playerRoot);
		return changed;
	}

	/**
	 * Profile roots get only the three location arrays; they have no shared or alias handling.
	 */
	public static boolean normalizeProfileLocationArrays(JsonObject profileRoot) {
		if (profileRoot == null) return false;
		boolean changed = false;
		changed |= normalizeLocationArray(profileRoot, "locations");
		changed |= normalizeLocationArray(profileRoot, "deaths");
		changed |= normalizeLocationArray(profileRoot, "respawns");
		return changed;
	}

	/**
	 * Gson fills fields without calling setters, so each announcement is passed back through
	 * setAnnouncement to apply whatever that setter enforces. Null entries are skipped.
	 */
	public static void normalizeInMemory(List<Location> locations) {
		if (locations == null) return;

		for (Location location : locations) {
			if (location != null) {
				location.setAnnouncement(location.getAnnouncement());
			}
		}
	}

	public static void normalizePlayerInMemory(Player player) {
		if (player == null) return;

		normalizeInMemory(player.locations);
		normalizeInMemory(player.deaths);
		normalizeInMemory(player.respawns);
		if (player.shared != null) {
			for (Player.SharedLocation shared : player.shared) {
				if (shared != null && shared.location != null) {
					shared.location.setAnnouncement(shared.location.getAnnouncement());
				}
			}
		}
		// Only a null aliases list is replaced; an existing list, even an empty one, is kept.
		if (player.aliases == null) {
			player.aliases = new ArrayList<>();
		}
	}

	/**
	 * A missing aliases key, or one holding any non-array value such as an object or null, is
	 * replaced by an empty array, and the old value is dropped.
	 */
	private static boolean normalizeViewerAliases(JsonObject playerRoot) {
		if (playerRoot == null) return false;
		if (!playerRoot.has("aliases")) {
			playerRoot.add("aliases", new JsonArray());
			return true;
		}
		if (!playerRoot.get("aliases").isJsonArray()) {
			playerRoot.add("aliases", new JsonArray());
			return true;
		}
		return false;
	}

	/**
	 * An absent or non-array "shared", non-object entries, and entries without an object
	 * "location" are all left as they are.
	 */
	private static boolean normalizeSharedLocations(JsonObject playerRoot) {
		if (!playerRoot.has("shared") || !playerRoot.get("shared").isJsonArray()) return false;
		boolean changed = false;
		JsonArray shared = playerRoot.getAsJsonArray("shared");
		for (JsonElement element : shared) {
			if (element == null || !element.isJsonObject()) continue;
			JsonObject entry = element.getAsJsonObject();
			if (!entry.has("location") || !entry.get("location").isJsonObject()) continue;
			changed |= normalizeLocationObject(entry.getAsJsonObject("location"));
		}
		return changed;
	}

	/**
	 * Absent or non-array keys and non-object elements are skipped silently and do not count as a
	 * change.
	 */
	private static boolean normalizeLocationArray(JsonObject root, String arrayKey) {
		if (!root.has(arrayKey) || !root.get(arrayKey).isJsonArray()) return false;
		boolean changed = false;
		JsonArray array = root.getAsJsonArray(arrayKey);
		for (JsonElement element : array) {
			if (element == null || !element.isJsonObject()) continue;
			changed |= normalizeLocationObject(element.getAsJsonObject());
		}
		return changed;
	}

	/**
	 * Examples: {"announcement": true, "announcementPos": "title"} becomes the normalized "title"
	 * and loses announcementPos; {"announcement": false} becomes "none"; a missing announcement
	 * becomes "none". A number or object value is left unchanged, because mode stays "none" and
	 * none of the rewrite conditions match.
	 */
	static boolean normalizeLocationObject(JsonObject location) {
		if (location == null) return false;
		boolean hadLegacyPos = location.has("announcementPos");

		JsonElement announcement = location.get("announcement");
		String mode = "none";
		boolean legacyBoolean = false;
		boolean legacyBooleanPresent = false;
		if (announcement != null && announcement.isJsonPrimitive()) {
			if (announcement.getAsJsonPrimitive().isBoolean()) {
				legacyBooleanPresent = true;
				legacyBoolean = announcement.getAsBoolean();
			} else if (announcement.getAsJsonPrimitive().isString()) {
				mode = AnnouncementMode.normalize(announcement.getAsString());
			}
		}

		// Legacy format: boolean flag plus a separate "announcementPos" field
		if (legacyBooleanPresent) {
			String pos = "actionbar";
			if (hadLegacyPos) {
				// The legacy position goes through the same normalization as string modes.
				pos = AnnouncementMode.normalize(location.get("announcementPos").getAsString());
			}
			// A false flag discards any legacy position.
			mode = legacyBoolean ? pos : "none";
		}

		// Either legacy field forces a rewrite, even when the final mode equals the stored string.
		boolean changed = hadLegacyPos || legacyBooleanPresent;
		if (hadLegacyPos) {
			location.remove("announcementPos");
		}

		// Rewrite when missing, still boolean, or a string that differs from its normalized form
		JsonElement current = location.get("announcement");
		if (changed
				|| current == null
				|| (current.isJsonPrimitive() && current.getAsJsonPrimitive().isBoolean())
				|| (current.isJsonPrimitive() && current.getAsJsonPrimitive().isString()
				&& !mode.equals(current.getAsString()))) {
			location.addProperty("announcement", mode);
			changed = true;
		}

		return changed;
	}
}
