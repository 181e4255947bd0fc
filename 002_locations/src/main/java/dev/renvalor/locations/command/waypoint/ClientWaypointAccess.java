package dev.renvalor.locations.command.waypoint;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Tells whether the client is connected to a remote server that reported no Locations support
 * during the handshake.
 */
public final class ClientWaypointAccess {
	private ClientWaypointAccess() {}

	/**
	 * True only for a remote server whose handshake reported UNMODDED_SERVER. Singleplayer or no
	 * coordinator gives false.
	 */
	public static boolean usesProfileWaypoints(@Nullable Minecraft client) {
		if (client == null || client.hasSingleplayerServer()) return false;
		if (LocationsHandshakeCoordinator.get() == null) return false;
		return LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.UNMODDED_SERVER;
	}
}
