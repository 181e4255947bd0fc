/*
 * Client-side bootstrap that registers payload types, the location command, four hotkeys,
 * handshake outcome callbacks, payload receivers, connection hooks and feature bootstraps. Each
 * handshake callback records its outcome in ClientModeHints, logs a resolved runtime mode and
 * resyncs command registration; the modded and unmodded callbacks then run their prompts on the
 * client thread. A per-tick callback handed to AutomaticCaptureClientBootstrap retries a pending
 * command sync and drains hotkey presses. Hotkey handlers choose between sending a server command
 * and calling a client-local manager, based on singleplayer or the coordinator's handshake status.
 */
package dev.renvalor.locations;

import com.mojang.blaze3d.platform.InputConstants;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.runtime.RuntimeModes;
import dev.renvalor.locations.announcement.AnnouncementClientBootstrap;
import dev.renvalor.locations.automatic.AutomaticCaptureClientBootstrap;
import dev.renvalor.locations.client.ClientSessionCaches;
import dev.renvalor.locations.command.ClientLocationCommand;
import dev.renvalor.locations.command.biome.BiomeClientBootstrap;
import dev.renvalor.locations.command.biome.ClientBiomeManager;
import dev.renvalor.locations.command.guide.ClientGuideManager;
import dev.renvalor.locations.command.guide.GuideClientBootstrap;
import dev.renvalor.locations.command.inspect.InspectClientBootstrap;
import dev.renvalor.locations.command.location.ClientLocationCommandRegistrar;
import dev.renvalor.locations.command.location.ClientLocationManager;
import dev.renvalor.locations.command.migrate.ClientMigration;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.command.track.ClientTrackingManager;
import dev.renvalor.locations.command.track.TrackClientBootstrap;
import dev.renvalor.locations.command.waypoint.ClientWaypointManager;
import dev.renvalor.locations.command.waypoint.WaypointClientBootstrap;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.network.AdminServerRequestPayload;
import dev.renvalor.locations.network.ClientHandshakeNotices;
import dev.renvalor.locations.network.ClientMigrationHints;
import dev.renvalor.locations.network.ClientModeHints;
import dev.renvalor.locations.network.ConfigServerRequestPayload;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.network.LocationsHandshakePayload;
import dev.renvalor.locations.network.MigrationCancelPayload;
import dev.renvalor.locations.network.MigrationCompletePayload;
import dev.renvalor.locations.network.MigrationHintPayload;
import dev.renvalor.locations.network.MigrationMetadataPayload;
import dev.renvalor.locations.network.MigrationRequestPayload;
import dev.renvalor.locations.network.PlayerDebugLogPayload;
import dev.renvalor.locations.utils.Logging;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

public class LocationsClientMod implements ClientModInitializer {

	/**
	 * Parsed into an Identifier when the shared hotkey category is registered.
	 */
	private static final String HOTKEY_CATEGORY_ID = "locations:hotkeys";
	/**
	 * Passed as the last KeyMapping constructor argument, ranking the four keys 0 to 3 within the
	 * shared category.
	 */
	private static final int KEY_ORDER_QUICK_ADD = 0;
	private static final int KEY_ORDER_QUICK_LIST = 1;
	private static final int KEY_ORDER_WAYPOINT_ADD = 2;
	private static final int KEY_ORDER_WAYPOINT_REMOVE = 3;

	/**
	 * Null until registerHotkeysIfNeeded runs; tickHotkeys checks all four before reading clicks.
	 */
	private static KeyMapping quickAddLocationKey;
	private static KeyMapping quickListLocationsKey;
	private static KeyMapping waypointAddKey;
	private static KeyMapping waypointRemoveClosestKey;
	private static final Logger LOG = Logging.clientBootstrap();

	@Override
	public void onInitializeClient() {
		LOG.info("LocationsClientMod: onInitializeClient start");

		// Each registration has its own try so an exception from one, such as a type already being
		// registered, does not skip the rest; failures are dropped without logging.
		try {
			PayloadTypeRegistry.clientboundPlay().register(LocationsHandshakePayload.PONG,
					LocationsHandshakePayload.PONG_CODEC);
		} catch (Exception ignored) {
		}
		// Serverbound types let the client send requests; the clientbound hint, debug-log and
		// completion types match the global receivers registered further down.
		try {
			PayloadTypeRegistry.serverboundPlay().register(ConfigServerRequestPayload.TYPE,
					ConfigServerRequestPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.serverboundPlay().register(AdminServerRequestPayload.TYPE,
					AdminServerRequestPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.serverboundPlay().register(MigrationMetadataPayload.TYPE,
					MigrationMetadataPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.serverboundPlay().register(MigrationRequestPayload.TYPE,
					MigrationRequestPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.serverboundPlay().register(MigrationCancelPayload.TYPE,
					MigrationCancelPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.clientboundPlay().register(MigrationHintPayload.TYPE,
					MigrationHintPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.clientboundPlay().register(PlayerDebugLogPayload.TYPE,
					PlayerDebugLogPayload.CODEC);
		} catch (Exception ignored) {
		}
		try {
			PayloadTypeRegistry.clientboundPlay().register(MigrationCompletePayload.TYPE,
					MigrationCompletePayload.CODEC);
		} catch (Exception ignored) {
		}
		ClientLocationCommand.register();
		registerHotkeysIfNeeded();

		// Falls back to "0.0.0" when no mod container is found, and this version is what the
		// coordinator is initialized with.
		String modVersion = FabricLoader.getInstance().getModContainer(LocationsMod.MOD_ID)
				.map(c -> c.getMetadata().getVersion().getFriendlyString())
				.orElse("0.0.0");

		// Initialized only once; every later get() call in this class relies on it being non-null.
		if (LocationsHandshakeCoordinator.get() == null) {
			LocationsHandshakeCoordinator.initialize(modVersion);
		}

		// Hint update and logging run on the calling thread, while command sync and the migration
		// prompt are deferred to the client thread through execute.
		LocationsHandshakeCoordinator.get().setOnModdedServer((clientVer, serverVer) -> {
			ClientModeHints.updateFromHandshake(ClientHandshakeStatus.MODDED_SERVER);
			Minecraft client = Minecraft.getInstance();
			LOG.info("Handshake: modded server (client={}, server={}), runtimeMode={}",
					clientVer,
					serverVer,
					resolveRuntimeMode(client, ClientHandshakeStatus.MODDED_SERVER));
			client.execute(() -> {
				ClientLocationCommandRegistrar.sync(client);
                ClientMigration.maybePromptOnJoin(client);
            });
        });
        // Unlike the other two outcomes, sync runs directly rather than through client.execute,
        // and no join prompt follows.
        LocationsHandshakeCoordinator.get().setOnVersionMismatch((clientVer, serverVer) -> {
            ClientModeHints.updateFromHandshake(ClientHandshakeStatus.VERSION_MISMATCH);
            Minecraft client = Minecraft.getInstance();
            LOG.info("Handshake: version mismatch (client={}, server={}), runtimeMode={}",
                    clientVer,
                    serverVer,
                    resolveRuntimeMode(client, ClientHandshakeStatus.VERSION_MISMATCH));
            ClientHandshakeNotices.onVersionMismatch(clientVer, serverVer);
            ClientLocationCommandRegistrar.sync(client);
		});
		// The profile prompt is caught so a RuntimeException from it still lets
		// ClientWaypointManager.onJoin run.
		LocationsHandshakeCoordinator.get().setOnUnmoddedServer(() -> {
			ClientModeHints.updateFromHandshake(ClientHandshakeStatus.UNMODDED_SERVER);
			Minecraft client = Minecraft.getInstance();
			LOG.info("Handshake: unmodded server, runtimeMode={}", resolveRuntimeMode(client, ClientHandshakeStatus.UNMODDED_SERVER));
			client.execute(() -> {
				ClientLocationCommandRegistrar.sync(client);
				try {
					ProfileManager.maybePromptForMissingProfile(client);
				} catch (RuntimeException exception) {
					LOG.warn("Profile prompt failed: {}", exception.getMessage());
				}
				ClientWaypointManager.onJoin(client);
			});
		});

		LOG.info("LocationsClientMod: registering client listeners");
		// Runs after all three callbacks are set, so any handshake outcome these listeners report
		// already has a callback in place.
		LocationsHandshakeCoordinator.get().registerClientListeners();
		LOG.info("LocationsClientMod: client listeners registered");

		// Stores the hint, copies its playerDebug flag into the client config through a load, set
		// and save, resyncs commands, and prompts for migration only when the handshake status is
		// MODDED_SERVER.
		ClientPlayNetworking.registerGlobalReceiver(MigrationHintPayload.TYPE, (payload, context) -> {
			context.client().execute(() -> {
				ClientMigrationHints.update(payload);
				ClientConfig.Data clientConfig = ClientConfig.load();
				clientConfig.playerDebug = payload.playerDebug();
				ClientConfig.save(clientConfig);
				ClientLocationCommandRegistrar.sync(context.client());
				if (LocationsHandshakeCoordinator.get() != null
						&& LocationsHandshakeCoordinator.get().status() == dev.renvalor.commons.network.ClientHandshakeStatus.MODDED_SERVER) {
					ClientMigration.maybePromptOnJoin(context.client());
				}
			});
		});
		// Server-sent debug lines are written into the client log on the client thread.
		ClientPlayNetworking.registerGlobalReceiver(PlayerDebugLogPayload.TYPE, (payload, context) -> {
			context.client().execute(() -> Logging.writeMirroredClientInfo(payload.playerName(), payload.message()));
		});
		// Records on the client that the named profile finished migrating on the server.
		ClientPlayNetworking.registerGlobalReceiver(MigrationCompletePayload.TYPE, (payload, context) -> {
			context.client().execute(() -> ClientProfileLocationStore.markProfileMigrated(payload.profileName()));
		});

		// ClientWaypointManager.onJoin also runs from the unmodded-server handshake callback.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			ClientLocationCommandRegistrar.sync(client);
			ClientWaypointManager.onJoin(client);
		});
		// Clears all per-session state: caches, migration hints and session, automatic capture,
		// and each feature manager's data tied to this handler.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			ClientLocationCommandRegistrar.sync(client);
			ClientSessionCaches.invalidateAll();
			ClientMigrationHints.reset();
			ClientMigration.resetSession();
			AutomaticCaptureClientBootstrap.onDisconnect();
			ClientGuideManager.cleanup(handler);
			ClientTrackingManager.cleanup(handler);
			ClientBiomeManager.cleanup(handler);
			ClientWaypointManager.cleanup(handler);
		});

		GuideClientBootstrap.register();
		TrackClientBootstrap.register();
		InspectClientBootstrap.register();
		BiomeClientBootstrap.register();
		WaypointClientBootstrap.register();
		AnnouncementClientBootstrap.register();
		// Per-tick work: first retry a pending command sync, then handle hotkey presses.
		AutomaticCaptureClientBootstrap.register(client -> {
			retryLocationCommandSync(client);
			tickHotkeys(client);
		});
		// Caches are also cleared when the client shuts down, since no disconnect event fires from
		// the title screen.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ClientSessionCaches.invalidateAll());
	}

	/**
	 * Returns early once all four keys are set.
	 */
	private static void registerHotkeysIfNeeded() {
		if (quickAddLocationKey != null && quickListLocationsKey != null && waypointAddKey != null
				&& waypointRemoveClosestKey != null) {
			return;
		}
		// All four keys use InputConstants.UNKNOWN, so none is bound until the player assigns one
		// in the controls screen.
		KeyMapping.Category category = KeyMapping.Category.register(Identifier.parse(HOTKEY_CATEGORY_ID));
		quickAddLocationKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.locations.quick_add",
				InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), category, KEY_ORDER_QUICK_ADD));
		quickListLocationsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.locations.quick_list",
				InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), category, KEY_ORDER_QUICK_LIST));
		waypointAddKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.locations.waypoint_add",
				InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), category, KEY_ORDER_WAYPOINT_ADD));
		waypointRemoveClosestKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.locations.waypoint_remove_closest",
				InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), category, KEY_ORDER_WAYPOINT_REMOVE));
	}

	/**
	 * Skips ticks without a player or while a screen is open, so presses while typing in chat are
	 * not acted on; each while loop drains every queued click, so two presses in one tick fire the
	 * handler twice.
	 */
	private static void tickHotkeys(Minecraft client) {
		if (client == null || client.player == null) {
			return;
		}
		if (client.gui != null && client.gui.screen() != null) {
			return;
		}
		if (quickAddLocationKey == null || quickListLocationsKey == null || waypointAddKey == null
				|| waypointRemoveClosestKey == null) {
			return;
		}
		while (quickAddLocationKey.consumeClick()) {
			handleQuickAddHotkey(client);
		}
		while (quickListLocationsKey.consumeClick()) {
			handleQuickListHotkey(client);
		}
		while (waypointAddKey.consumeClick()) {
			handleWaypointAddHotkey(client);
		}
		while (waypointRemoveClosestKey.consumeClick()) {
			handleWaypointRemoveClosestHotkey(client);
		}
	}

	/**
	 * In singleplayer or on a modded server the server handles the add through a command with a
	 * temporary name; otherwise the location is stored client-side. The hasSingleplayerServer
	 * check runs first and short-circuits the status lookup.
	 */
	private static void handleQuickAddHotkey(Minecraft client) {
		if (client.hasSingleplayerServer()
				|| LocationsHandshakeCoordinator.get().status() == dev.renvalor.commons.network.ClientHandshakeStatus.MODDED_SERVER) {
			sendClientCommand(client, "location add " + ClientLocationManager.quickTemporaryName());
			return;
		}
		ClientLocationManager.quickAddCurrent(client);
	}

	/**
	 * Same split as quick add: server-side "location list" command, or a client-local listing.
	 */
	private static void handleQuickListHotkey(Minecraft client) {
		if (client.hasSingleplayerServer()
				|| LocationsHandshakeCoordinator.get().status() == dev.renvalor.commons.network.ClientHandshakeStatus.MODDED_SERVER) {
			sendClientCommand(client, "location list");
			return;
		}
		ClientLocationManager.quickList(client);
	}

	/**
	 * Server command in singleplayer or on a modded server, otherwise a client-side waypoint at
	 * the player's feet.
	 */
	private static void handleWaypointAddHotkey(Minecraft client) {
		if (client.hasSingleplayerServer()
				|| LocationsHandshakeCoordinator.get().status() == dev.renvalor.commons.network.ClientHandshakeStatus.MODDED_SERVER) {
			sendClientCommand(client, "location waypoint add");
			return;
		}
		ClientWaypointManager.quickAddAtFeet(client);
	}

	/**
	 * Server command in singleplayer or on a modded server, otherwise the client removes its own
	 * closest waypoint.
	 */
	private static void handleWaypointRemoveClosestHotkey(Minecraft client) {
		if (client.hasSingleplayerServer()
				|| LocationsHandshakeCoordinator.get().status() == dev.renvalor.commons.network.ClientHandshakeStatus.MODDED_SERVER) {
			sendClientCommand(client, "location waypoint remove_closest");
			return;
		}
		ClientWaypointManager.quickRemoveClosest(client);
	}

	/**
	 * With no connection, for example outside a world, the command is dropped; sendCommand takes
	 * the command text without a leading slash.
	 */
	private static void sendClientCommand(Minecraft client, String command) {
		ClientPacketListener connection = client.getConnection();
		if (connection == null) {
			return;
		}
		connection.sendCommand(command);
	}

	/**
	 * Called every tick, but only resyncs while the registrar reports a pending sync and a player
	 * exists.
	 */
	private static void retryLocationCommandSync(Minecraft client) {
		if (!ClientLocationCommandRegistrar.isSyncPending() || client.player == null) {
			return;
		}
		ClientLocationCommandRegistrar.sync(client);
	}

	/**
	 * Turns the status into two flags for RuntimeModes, so VERSION_MISMATCH passes both as false;
	 * in singleplayer with MODDED_SERVER the call gets (true, true, false). The label is only used
	 * in handshake log lines.
	 */
	private static String resolveRuntimeMode(Minecraft client, ClientHandshakeStatus status) {
		var mode = RuntimeModes.resolveClientMode(
				client.hasSingleplayerServer(),
				status == ClientHandshakeStatus.MODDED_SERVER,
				status == ClientHandshakeStatus.UNMODDED_SERVER);
		return mode.label();
	}
}
