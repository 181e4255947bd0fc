package dev.renvalor.locations.data;

import java.util.UUID;

/**
 * A waypoint as stored in a player's file or a client profile. The id is kept as text, so a file
 * with a missing or malformed id still loads.
 */
public class StoredWaypoint {
	public String id;
	public int x;
	public int y;
	public int z;
	public String color;
	public String dimension;

	public StoredWaypoint(UUID id, int x, int y, int z, String color, String dimension) {
		this.id = id.toString();
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
		this.dimension = dimension;
	}

	/**
	 * Null when the id is missing or is not a UUID.
	 */
	public UUID uuid() {
		if (id == null) {
			return null;
		}
		try {
			return UUID.fromString(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
