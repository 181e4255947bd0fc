package dev.renvalor.locations.command.share;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class ClientShareAccess {
	private ClientShareAccess() {}

	/**
	 * False for a null client. True on an integrated server, whose share commands ClientShareRouter
	 * forwards to it, and on a remote server once the handshake reports it modded.
	 */
	public static boolean shouldShowShareCommand(@Nullable Minecraft client) {
		if (client == null) return false;
		if (client.hasSingleplayerServer()) return true;
		if (LocationsHandshakeCoordinator.get() == null) return false;
		return LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.MODDED_SERVER;
	}
}
