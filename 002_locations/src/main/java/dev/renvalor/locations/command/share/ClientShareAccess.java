package dev.renvalor.locations.command.share;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class ClientShareAccess {
	private ClientShareAccess() {}

	/**
	 * False for a null client or an integrated server; true only once the handshake reports a
	 * modded server.
	 */
	public static boolean shouldShowShareCommand(@Nullable Minecraft client) {
		if (client == null || client.hasSingleplayerServer()) return false;
		if (LocationsHandshakeCoordinator.get() == null) return false;
		return LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.MODDED_SERVER;
	}
}
