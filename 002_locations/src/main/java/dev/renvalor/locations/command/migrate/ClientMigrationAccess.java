/*
 * Decides whether the migrate command and its join prompt apply. This requires a non-null client
 * that is not hosting singleplayer, a handshake coordinator whose status is MODDED_SERVER,
 * permission from ClientMigrationHints, and at least one local profile that is neither migrated
 * nor empty. ClientMigration calls this from its join prompt and from its request and upload
 * gates.
 */
package dev.renvalor.locations.command.migrate;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.network.ClientMigrationHints;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** Client-side gating for the {@code /location migrate} Brigadier branch. */
public final class ClientMigrationAccess {
	private ClientMigrationAccess() {}

	/**
	 * Whether {@code /location migrate} can be shown.
	 */
	public static boolean shouldShowMigrateCommand(@Nullable Minecraft client) {
		if (client == null || client.hasSingleplayerServer()) {
			return false;
		}
		if (LocationsHandshakeCoordinator.get() == null) {
			return false;
		}
		if (LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.MODDED_SERVER) {
			return false;
		}
		if (!ClientMigrationHints.shouldOfferMigrateCommands(client)) {
			return false;
		}
		return hasLocalProfileWithLocations();
	}

	/**
	 * Stops at the first qualifying profile, so only the profiles listed before it are loaded.
	 * Returns false when there are no profiles or every one is migrated or empty.
	 */
	static boolean hasLocalProfileWithLocations() {
		for (String name : ClientProfileLocationStore.listProfileNames()) {
			if (ClientProfileLocationStore.isProfileMigrated(name)) {
				continue;
			}
			if (!ClientProfileLocationStore.load(name).isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
