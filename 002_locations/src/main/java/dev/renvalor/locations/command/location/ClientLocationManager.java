/*
 * Runs the client-side location commands for the active profile: it saves the player's current
 * position, lists saved locations by dimension along with the death and spawnpoint lists, shows
 * one entry, edits its fields, converts or removes entries, and supplies tab suggestions. Each
 * int-returning handler that takes a CommandContext first calls
 * ProfileManager.ensureReadyForLocalCommands and requireActiveProfile. It then wraps
 * ClientProfileLocationStore calls for that profile in an anonymous store port, wraps the command
 * source in a MessagePort, and hands both to LocationService. Listings read one ClientListContext
 * snapshot and render it through LocationPresenter and Format. The two quick methods take a
 * Minecraft client instead and write straight to the player's chat.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.announcement.AnnouncementMode;
import dev.renvalor.locations.announcement.ClientAnnouncementManager;
import dev.renvalor.locations.automatic.AutomaticResolver;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.utils.ChatConfirmationPrompt;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationNames;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Holds only static members, so the private constructor keeps it from being instantiated.
 */
public final class ClientLocationManager {

	private ClientLocationManager() {
	}

	/**
	 * Snapshot read once per listing, so every section of one listing uses the same config and
	 * lists; loadListContext fills deaths and respawns newest first, and locations stay in stored
	 * order.
	 */
	private record ClientListContext(ClientConfig.Data clientConfig,
			List<Location> locations, List<Location> deaths, List<Location> respawns) {
	}

	/**
	 * Saves the player's block position under the translated untitled label without a
	 * CommandContext. It returns 0 when there is no client, player, level or active profile, or
	 * when no name resolves, and otherwise returns whatever LocationService.add returns.
	 */
	public static int quickAddCurrent(Minecraft client) {
		// All three guards come before any dereference below; a missing piece returns 0 silently
		// because there is no player to send a message to.
		if (client == null || client.player == null || client.level == null) {
			return 0;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			client.player.sendSystemMessage(Format.errorMessage(
					Component.translatable("locations.profile.no_active")));
			return 0;
		}
		BlockPos position = client.player.blockPosition();
		// The dimension is stored as the key's identifier string, for example
		// "minecraft:overworld".
		String dimension = client.player.level().dimension().identifier().toString();
		String biome = resolveBiomeAt(position, client.player.level());

		// Every load reads the profile's file again through ClientProfileLocationStore rather than
		// caching, and the anonymous class captures profile for both calls.
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		// The untitled label and the profile's current list go to LocationNames.forQuickAdd; a
		// null result ends the method before anything is saved.
		LocationNames.ResolvedName resolved = LocationNames.forQuickAdd(
				quickTemporaryName(), store.load());
		if (resolved == null) {
			client.player.sendSystemMessage(Format.errorMessage(
					Component.translatable("locations.location.name_invalid")));
			return 0;
		}

		// The config is read when the method runs, so the default colour and the omitRandomColors
		// flag follow the current settings.
		ClientConfig.Data config = ClientConfig.load();
		AddLocationRequest request =
				new AddLocationRequest(
						resolved.slug(), resolved.alias(),
						position.getX(), position.getY(), position.getZ(),
						biome, dimension, profile,
						config.defaults.locationColor,
						config.defaults.omitRandomColors
				);
		// Both outcomes go to the player as system messages, because there is no command source
		// here with separate feedback and error channels.
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				client.player.sendSystemMessage(message);
			}

			@Override
			public void sendFailure(Component message) {
				client.player.sendSystemMessage(message);
			}
		};
		return LocationService.add(request, store, messages);
	}

	/**
	 * Lists everything for the active profile without a CommandContext, writing through a Consumer
	 * bound to the player's chat.
	 */
	public static int quickList(Minecraft client) {
		if (client == null || client.player == null || client.level == null) {
			return 0;
		}
		String profile = ProfileManager.activeProfile();
		if (profile == null) {
			client.player.sendSystemMessage(Format.errorMessage(
					Component.translatable("locations.profile.no_active")));
			return 0;
		}
		ClientListContext listContext = loadListContext(profile);
		// An empty profile counts as success: the info message is sent and 1 is returned. Only
		// when all three lists are empty does this shortcut apply.
		if (listContext.locations().isEmpty()
				&& listContext.deaths().isEmpty()
				&& listContext.respawns().isEmpty()) {
			client.player.sendSystemMessage(Format.infoMessage(
					Component.translatable("locations.location.none")));
			return 1;
		}

		// The method reference picks the Consumer overloads of renderDimensionSections and
		// sendAutomaticSection, which sort and skip empty dimensions themselves.
		java.util.function.Consumer<Component> sender = client.player::sendSystemMessage;
		// Dimension order comes from LocationListTargets; only saved locations add dimensions
		// here, since deaths and spawnpoints get their own sections below.
		List<String> targets = new ArrayList<>(LocationListTargets.orderedDimensionIds(collectDimensionIds(listContext)));
		renderDimensionSections(sender, listContext, targets);
		// Section headings are passed to Format.heading as fixed English text; each section is
		// left out when its list is empty.
		sendAutomaticSection(sender, "Spawnpoints",
				listContext.respawns(), listContext.clientConfig());
		sendAutomaticSection(sender, "Deaths",
				listContext.deaths(), listContext.clientConfig());
		return 1;
	}

	/**
	 * Resolves the translation key to a plain string in the client's current language, so the
	 * stored name follows that language at save time.
	 */
	public static String quickTemporaryName() {
		return Component.translatable("locations.location.untitled").getString();
	}

	/**
	 * Command form of quickAddCurrent: it takes the name from the "name" argument and reports
	 * through the command source's feedback and error channels.
	 */
	public static int add(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}

		String rawName = StringArgumentType.getString(context, "name");
		// The empty-name check runs before the profile lookup, so a blank label is reported even
		// when no profile is active.
		if (dev.renvalor.locations.utils.LocationNames.normalizeUserLabel(rawName).isEmpty()) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.name_empty")));
			return 0;
		}

		// A null profile returns 0 here without this method sending any message of its own.
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		LocalPlayer player = context.getSource().getPlayer();
		BlockPos position = player.blockPosition();
		String dimension = player.level().dimension().identifier().toString();
		String biome = resolveBiomeAt(position, player.level());

		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		// fromUserInput gets the raw text and the current saved list; null means the text gives no
		// usable name, and the command fails with 0.
		LocationNames.ResolvedName resolved = LocationNames.fromUserInput(rawName, store.load());
		if (resolved == null) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.name_invalid")));
			return 0;
		}
		ClientConfig.Data config = ClientConfig.load();
		AddLocationRequest request =
				new AddLocationRequest(
						resolved.slug(), resolved.alias(),
						position.getX(), position.getY(), position.getZ(),
						biome, dimension, profile,
						config.defaults.locationColor,
						config.defaults.omitRandomColors
				);
		// Success messages go to sendFeedback and failures to sendError, the same split that
		// clientMessages builds.
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		return LocationService.add(request, store, messages);
	}

	/**
	 * Command form of quickList. It writes through the command source, so dimensions go through
	 * the source overload of renderDimensionSections.
	 */
	public static int list(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}

		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		ClientListContext listContext = loadListContext(profile);
		if (listContext.locations().isEmpty()
				&& listContext.deaths().isEmpty()
				&& listContext.respawns().isEmpty()) {
			context.getSource().sendFeedback(Format.infoMessage(
					Component.translatable("locations.location.none")));
			return 1;
		}

		// The dimension ids are wrapped in a mutable ArrayList before rendering; the order is the
		// one LocationListTargets returns.
		List<String> targets = new ArrayList<>(LocationListTargets.orderedDimensionIds(
				collectDimensionIds(listContext)));
		// The source overload passes each dimension's filtered, unsorted list to
		// LocationPresenter.sendDimensionSection; it does not skip empty dimensions itself.
		renderDimensionSections(context.getSource(), listContext, targets);
		sendAutomaticSection(context.getSource(), "Spawnpoints", listContext.respawns(), listContext.clientConfig());
		sendAutomaticSection(context.getSource(), "Deaths", listContext.deaths(), listContext.clientConfig());
		return 1;
	}

	/**
	 * Lists one dimension named by the "target" argument, and shows no death or spawnpoint
	 * sections.
	 */
	public static int listTarget(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}

		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		ClientListContext listContext = loadListContext(profile);
		String target = StringArgumentType.getString(context, "target");
		// The user's target is turned into a dimension id before matching; that id also names the
		// dimension in the error message.
		String dimensionId = LocationListTargets.resolveDimensionId(target);
		// Only saved locations are checked, and the match ignores case; a dimension that holds
		// only deaths or spawnpoints counts as empty and returns 0.
		if (!hasAnyInDimension(listContext, dimensionId)) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.none_in",
							Format.formatDimensionName(dimensionId))));
			return 0;
		}
		renderDimensionSections(context.getSource(), listContext, List.of(dimensionId));
		return 1;
	}

	/**
	 * Shows details for one entry. A saved location whose name matches case-insensitively wins
	 * over a death or spawnpoint with the same name.
	 */
	public static int show(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}

		String name = StringArgumentType.getString(context, "name");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		LocalPlayer player = context.getSource().getPlayer();
		BlockPos playerPos = player.blockPosition();
		String playerDim = player.level().dimension().identifier().toString();
		ClientConfig.Data clientConfig = ClientConfig.load();

		Optional<Location> match = findClientLocationByName(profile, name);
		// orElseGet reads the automatic lists only when no saved location matched.
		Location selected = match.orElseGet(() -> resolveAutomaticLocation(profile, name, clientConfig));
		if (selected == null) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.not_found_profile", name, profile)));
			return 0;
		}
		Location location = selected;
		// An empty match means the entry came from the death or spawnpoint lists, so it gets the
		// automatic detail view with run and convert targets instead of the saved-location view.
		if (match.isEmpty()) {
			var headingFormat = LocationPresenter.resolveHeadingFormat(clientConfig);
			var textFormat = LocationPresenter.resolveTextFormat(clientConfig);
			var linkFormat = LocationPresenter.resolveLinkFormat(clientConfig);
			// The convert target prefers the entry's id and falls back to its name when the id is
			// null.
			String convertTarget = location.getId() != null ? location.getId() : location.getName();
			String automaticActionTarget = actionTarget(location);
			// The arguments are positional; the run-command target and the convert target each
			// fill two slots, and both boolean flags are true.
			Component detail = LocationPresenter.buildAutomaticDetailMessage(
					new LocationData(location),
					playerPos,
					playerDim,
					player.getYRot(),
					clientConfig.defaults.distanceMode,
					headingFormat,
					textFormat,
					linkFormat,
					automaticActionTarget,
					true,
					automaticActionTarget,
					true,
					convertTarget,
					convertTarget
			);
			context.getSource().sendFeedback(detail);
			return 1;
		}
		// For saved locations, the display config is built from the client config plus whether the
		// server's command tree offers tp or teleport; the final argument is null.
		Component detail = LocationPresenter.buildLocationDetailMessage(
						location,
						new LocationData(location),
						LocationPresenter.LocationDisplayConfig.forClient(clientConfig, canUseClientTeleportCommand(context.getSource())),
						playerPos,
						playerDim,
						player.getYRot(),
						null
				);
		context.getSource().sendFeedback(detail);
		return 1;
	}

	/**
	 * Hands the "name" query and the "newName" argument to LocationService.convertAutomatic,
	 * together with a store that can read and rewrite the saved, death and spawnpoint lists of
	 * this profile.
	 */
	public static int convertAutomatic(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String query = StringArgumentType.getString(context, "name");
		String newName = StringArgumentType.getString(context, "newName");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		// The config is read once and captured by the resolver lambda passed below.
		ClientConfig.Data clientConfig = ClientConfig.load();
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		AutomaticLocationStorePort store = new AutomaticLocationStorePort() {
			@Override
			public List<Location> loadLocations() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public List<Location> loadDeaths() {
				return ClientProfileLocationStore.loadDeaths(profile);
			}

			@Override
			public List<Location> loadRespawns() {
				return ClientProfileLocationStore.loadRespawns(profile);
			}

			@Override
			public void saveAll(List<Location> locations, List<Location> deaths, List<Location> respawns) {
				// Each list is copied into a new ArrayList before saving, so the store gets its
				// own mutable lists whatever list type the service passes in.
				ClientProfileLocationStore.save(profile, new ArrayList<>(locations));
				ClientProfileLocationStore.saveAutomatic(profile, new ArrayList<>(deaths), new ArrayList<>(respawns));
			}
		};
		return LocationService.convertAutomatic(
				query,
				newName,
				store,
				target -> resolveAutomaticLocation(profile, target, clientConfig),
				messages
		);
	}

	/**
	 * Renames a saved location; it is also reached from the rename node that has no newName
	 * argument.
	 */
	public static int editRenameLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String oldName = StringArgumentType.getString(context, "name");
		String newName;
		try {
			newName = StringArgumentType.getString(context, "newName");
		} catch (IllegalArgumentException missing) {
			// The rename node without an argument runs this handler too.
			newName = "";
		}
		// A missing newName becomes an empty string and goes through this same label check, so a
		// missing argument and a blank one are handled by one path.
		if (dev.renvalor.locations.utils.LocationNames.normalizeUserLabel(newName).isEmpty()) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.new_name_empty")));
			return 0;
		}
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		// The supplier sends the not-found error and returns 0. The last lambda answers false for
		// every name it is given.
		return LocationService.rename(
				oldName,
				newName,
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", oldName, profile)));
					return 0;
				},
				n -> false
		);
	}

	/**
	 * Sets the description of a saved location; surrounding whitespace is trimmed before the value
	 * is stored.
	 */
	public static int editDescriptionLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String description = StringArgumentType.getString(context, "description").trim();
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		// editField gets a mutator lambda; the success message is built beforehand and names the
		// location as the user typed it.
		return LocationService.editField(
				name,
				loc -> loc.setDescription(description),
				Format.successMessage(
						Component.translatable("locations.location.description_updated", name)),
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", name, profile)));
					return 0;
				}
		);
	}

	/**
	 * Sets a saved location's colour after turning the argument into a known colour name using the
	 * config defaults.
	 */
	public static int editColorLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String colorArg = StringArgumentType.getString(context, "color");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		ClientConfig.Data config = ClientConfig.load();
		// The second argument is null; a null result means the colour is unknown, and the command
		// returns 0 before the store is touched.
		String color = Format.resolveFeatureColorName(colorArg, null, config.defaults);
		if (color == null) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.color_unknown", colorArg)));
			return 0;
		}
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		// The stored value and the success message both use the resolved colour name, not the raw
		// argument.
		return LocationService.editField(
				name,
				loc -> loc.setColor(color),
				Format.successMessage(
						Component.translatable("locations.location.color_updated", name, color)),
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", name, profile)));
					return 0;
				}
		);
	}

	/**
	 * Stores the "symbol" argument on the location exactly as typed; this method does not check it
	 * against the Symbol table used for suggestions.
	 */
	public static int editSymbolLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String symbol = StringArgumentType.getString(context, "symbol");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		return LocationService.editField(
				name,
				loc -> loc.setSymbol(symbol),
				Format.successMessage(
						Component.translatable("locations.location.symbol_updated", name, symbol)),
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", name, profile)));
					return 0;
				}
		);
	}

	/**
	 * Sets a saved location's arrival distance; a negative value picks the reset message but is
	 * still stored as given.
	 */
	public static int setArrival(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		int distance = IntegerArgumentType.getInteger(context, "distance");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		// For example, -1 selects "arrival_distance_reset" with only the name, and 32 selects
		// "arrival_distance_set" with the name and 32. Either message is turned into a plain
		// string and later wrapped with Component.literal.
		String rawMessage = distance < 0
				? Component.translatable(
						"locations.location.arrival_distance_reset",
						Format.displayName(name)
				).getString()
				: Component.translatable(
						"locations.location.arrival_distance_set",
						Format.displayName(name),
						distance
				).getString();
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		return LocationService.editField(
				name,
				loc -> loc.setArrivalDistance(distance),
				Format.successMessage(
						Component.literal(rawMessage)),
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							"No local location named '%s' in profile '%s'.", name, profile));
					return 0;
				}
		);
	}

	/**
	 * Sets a saved location's announcement mode. The mode is validated before the profile lookup,
	 * and the normalized form is both stored and shown.
	 */
	public static int setAnnouncement(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String mode = StringArgumentType.getString(context, "mode");
		if (!AnnouncementMode.isValid(mode)) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.invalid_announcement_mode", mode)));
			return 0;
		}
		String normalized = AnnouncementMode.normalize(mode);
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}
		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		MessagePort messages = new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
		int result = LocationService.editField(
				name,
				loc -> loc.setAnnouncement(normalized),
				Format.successMessage(
						Component.translatable(
								"locations.location.announcement_set",
								Format.displayName(name),
								normalized
						)),
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", name, profile)));
					return 0;
				}
		);
		// Announcement cooldowns are cleared only after a successful edit, so a failed edit leaves
		// cooldowns as they were.
		if (result > 0) {
			ClientAnnouncementManager.clearCooldowns();
		}
		return result;
	}

	/**
	 * Sends a yes/no prompt for removal instead of removing. It resolves the display name first,
	 * and reports not found if neither an automatic entry nor a saved location matches.
	 */
	public static int promptRemoveLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		ClientConfig.Data clientConfig = ClientConfig.load();
		String displayName = resolveRemoveDisplayName(profile, clientConfig, name);
		if (displayName == null) {
			context.getSource().sendError(Format.errorMessage(
					Component.translatable("locations.location.not_found_profile", name, profile)));
			return 0;
		}

		// The typed name goes into the command unchanged, so "home" gives "/location edit home
		// remove confirm", and confirmRemoveLocation receives the same query.
		String yesCommand = "/location edit " + name + " remove confirm";
		Component question = Component.translatable(
				"locations.location.remove_confirm",
				Format.displayName(displayName)
		);
		context.getSource().sendFeedback(
				ChatConfirmationPrompt.yesNoQuestion(question, yesCommand));
		return 1;
	}

	/**
	 * Does the removal that the prompt's yes link confirms, using the same automatic-then-saved
	 * order as resolveRemoveDisplayName.
	 */
	public static int confirmRemoveLocation(CommandContext<FabricClientCommandSource> context) {
		if (!dev.renvalor.locations.command.profile.ProfileManager.ensureReadyForLocalCommands(context.getSource())) {
			return 0;
		}
		String name = StringArgumentType.getString(context, "name");
		String profile = dev.renvalor.locations.command.profile.ProfileManager.requireActiveProfile(context);
		if (profile == null) {
			return 0;
		}

		ClientConfig.Data clientConfig = ClientConfig.load();
		MessagePort messages = clientMessages(context);
		AutomaticLocationStorePort automaticStore = clientAutomaticStore(profile);

		// Deaths and spawnpoints are tried first; saved locations only if nothing automatic matched.
		int automaticResult = LocationService.removeAutomatic(
				name,
				automaticStore,
				query -> resolveAutomaticLocation(profile, query, clientConfig),
				messages
		);
		// Any positive result from the automatic removal ends the command with 1, and the saved
		// list is not touched.
		if (automaticResult > 0) {
			return 1;
		}

		LocationStorePort store = new LocationStorePort() {
			@Override
			public List<Location> load() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public void save(List<Location> locations) {
				ClientProfileLocationStore.save(profile, locations);
			}
		};
		// The not-found supplier runs only after both the automatic and the saved lookups have
		// failed.
		return LocationService.remove(
				name,
				store,
				messages,
				() -> {
					context.getSource().sendError(Format.errorMessage(
							Component.translatable("locations.location.not_found_profile", name, profile)));
					return 0;
				}
		);
	}

	/**
	 * Same feedback and error split as the inline MessagePorts above, reused by
	 * confirmRemoveLocation.
	 */
	private static MessagePort clientMessages(CommandContext<FabricClientCommandSource> context) {
		return new MessagePort() {
			@Override
			public void sendSuccess(Component message) {
				context.getSource().sendFeedback(message);
			}

			@Override
			public void sendFailure(Component message) {
				context.getSource().sendError(message);
			}
		};
	}

	/**
	 * Same adapter as the one in convertAutomatic; saveAll copies each list before handing it to
	 * ClientProfileLocationStore.
	 */
	private static AutomaticLocationStorePort clientAutomaticStore(String profile) {
		return new AutomaticLocationStorePort() {
			@Override
			public List<Location> loadLocations() {
				return ClientProfileLocationStore.load(profile);
			}

			@Override
			public List<Location> loadDeaths() {
				return ClientProfileLocationStore.loadDeaths(profile);
			}

			@Override
			public List<Location> loadRespawns() {
				return ClientProfileLocationStore.loadRespawns(profile);
			}

			@Override
			public void saveAll(List<Location> locations, List<Location> deaths, List<Location> respawns) {
				ClientProfileLocationStore.save(profile, new ArrayList<>(locations));
				ClientProfileLocationStore.saveAutomatic(profile, new ArrayList<>(deaths), new ArrayList<>(respawns));
			}
		};
	}

	/**
	 * Checks automatic entries before saved locations, the same order confirmRemoveLocation
	 * removes in, and returns null when neither matches.
	 */
	private static String resolveRemoveDisplayName(String profile,
	                                               ClientConfig.Data clientConfig,
	                                               String query) {
		Location automatic = resolveAutomaticLocation(profile, query, clientConfig);
		if (automatic != null) {
			return automatic.getName();
		}
		return findClientLocationByName(profile, query)
				.map(Location::getName)
				.orElse(null);
	}

	/**
	 * Suggests only saved location names, sorted without regard to case; with no active profile,
	 * no suggestions are added.
	 */
	public static CompletableFuture<Suggestions> suggestEditableTargets(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		String profile = dev.renvalor.locations.command.profile.ProfileManager.activeProfile();
		if (profile != null) {
			ClientProfileLocationStore.load(profile).stream()
					.map(Location::getName)
					.sorted(String.CASE_INSENSITIVE_ORDER)
					.forEach(builder::suggest);
		}
		return builder.buildFuture();
	}

	public static CompletableFuture<Suggestions> suggestListTargets(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		String profile = dev.renvalor.locations.command.profile.ProfileManager.activeProfile();
		// Without an active profile the dimension list is empty; otherwise it holds one entry per
		// saved location, duplicates included.
		List<String> dimensions = profile == null
				? List.of()
				: ClientProfileLocationStore.load(profile).stream().map(Location::getDimension).toList();
		LocationListTargets.suggestTargets(
				builder,
				dimensions,
				false,
				false
		);
		return builder.buildFuture();
	}

	public static CompletableFuture<Suggestions> suggestColors(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		Format.suggestFeatureColorNames(builder);
		return builder.buildFuture();
	}

	public static CompletableFuture<Suggestions> suggestSymbolNames(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		// Each symbol name is suggested with its character shown as the suggestion's tooltip.
		Symbol.forEach((name, character) -> builder.suggest(name, Component.literal(character)));
		return builder.buildFuture();
	}

	public static CompletableFuture<Suggestions> suggestAnnouncementModes(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		AnnouncementMode.editableValues().forEach(builder::suggest);
		return builder.buildFuture();
	}

	/**
	 * Returns the biome key as "namespace:path", or "unknown" when the biome holder has no key.
	 */
	private static String resolveBiomeAt(BlockPos position, net.minecraft.world.level.Level level) {
		return level.getBiome(position).unwrapKey()
				.map(key -> key.identifier().toString())
				.orElse("unknown");
	}

	/**
	 * Reads the profile's saved list again on each call and returns the first name that matches
	 * without regard to case, in stored order.
	 */
	private static Optional<Location> findClientLocationByName(String profileName, String locationName) {
		return ClientProfileLocationStore.load(profileName).stream()
				.filter(location -> location.getName().equalsIgnoreCase(locationName))
				.findFirst();
	}

	private static Location resolveAutomaticLocation(String profileName,
	                                                 String query,
	                                                 ClientConfig.Data clientConfig) {
		// A null or blank query returns null before either automatic list is read.
		if (query == null || query.isBlank()) {
			return null;
		}
		// Deaths are passed before respawns; AutomaticResolver decides how the query matches.
		return AutomaticResolver.findInAutomaticLists(
				ClientProfileLocationStore.loadDeaths(profileName),
				ClientProfileLocationStore.loadRespawns(profileName),
				query
		);
	}

	/**
	 * Reads the config and all three lists for one listing; deaths and respawns are sorted here,
	 * saved locations are not.
	 */
	private static ClientListContext loadListContext(String profile) {
		ClientConfig.Data config = ClientConfig.load();
		return new ClientListContext(
				config,
				ClientProfileLocationStore.load(profile),
				sortByNewest(ClientProfileLocationStore.loadDeaths(profile)),
				sortByNewest(ClientProfileLocationStore.loadRespawns(profile))
		);
	}

	/**
	 * Null or empty input gives an immutable empty list. Null entries are dropped, and the rest
	 * are sorted by createdAt descending, so 100, 300, 200 becomes 300, 200, 100.
	 */
	private static List<Location> sortByNewest(List<Location> locations) {
		if (locations == null || locations.isEmpty()) {
			return List.of();
		}
		return locations.stream()
				.filter(location -> location != null)
				.sorted(Comparator.comparingLong(Location::getCreatedAt).reversed())
				.toList();
	}

	/**
	 * One dimension id per saved location, with duplicates kept; ordering is left to
	 * LocationListTargets.orderedDimensionIds.
	 */
	private static List<String> collectDimensionIds(ClientListContext listContext) {
		return listContext.locations().stream().map(Location::getDimension).toList();
	}

	/**
	 * Matches the dimension without regard to case and looks only at saved locations.
	 */
	private static boolean hasAnyInDimension(ClientListContext listContext, String dimensionId) {
		return listContext.locations().stream()
				.anyMatch(location -> location.getDimension().equalsIgnoreCase(dimensionId));
	}

	/**
	 * Source overload: it sends a section for every target through LocationPresenter and passes
	 * that dimension's locations in stored order.
	 */
	private static void renderDimensionSections(FabricClientCommandSource source,
	                                            ClientListContext listContext,
	                                            Iterable<String> targets) {
		for (String dimensionId : targets) {
			LocationPresenter.sendDimensionSection(
					source,
					Format.formatDimensionName(dimensionId),
					listContext.locations().stream()
							.filter(location -> dimensionId.equalsIgnoreCase(location.getDimension()))
							.toList(),
					listContext.clientConfig()
			);
		}
	}

	/**
	 * Consumer overload: it sorts each dimension's locations by name without regard to case, skips
	 * dimensions with none, and sends a heading followed by one entry per location.
	 */
	private static void renderDimensionSections(java.util.function.Consumer<Component> send,
	                                            ClientListContext listContext,
	                                            Iterable<String> targets) {
		for (String dimensionId : targets) {
			List<Location> inDimension = listContext.locations().stream()
					.filter(location -> dimensionId.equalsIgnoreCase(location.getDimension()))
					.sorted(Comparator.comparing(Location::getName, String.CASE_INSENSITIVE_ORDER))
					.toList();
			if (inDimension.isEmpty()) {
				continue;
			}
			send.accept(Format.heading(
					Format.formatDimensionName(dimensionId),
					LocationPresenter.resolveHeadingFormat(listContext.clientConfig())
			));
			for (Location location : inDimension) {
				send.accept(LocationPresenter.locationEntry(location, listContext.clientConfig(), false));
			}
		}
	}

	/**
	 * Sends nothing when the list is null or empty. Otherwise it sends a heading and then entries
	 * in ascending createdAt order, so 300, 200, 100 from loadListContext is shown as 100, 200,
	 * 300.
	 */
	private static void sendAutomaticSection(FabricClientCommandSource source,
	                                         String heading,
	                                         List<Location> locations,
	                                         ClientConfig.Data clientConfig) {
		if (locations == null || locations.isEmpty()) {
			return;
		}
		source.sendFeedback(Format.heading(
				heading,
				LocationPresenter.resolveHeadingFormat(clientConfig)
		));
		for (Location location : locations.stream()
				.sorted(Comparator.comparingLong(Location::getCreatedAt))
				.toList()) {
			// Each entry carries a run-command target from LocationCommandTargets, which
			// saved-location entries in dimension sections do not get.
			source.sendFeedback(LocationPresenter.locationEntry(
					location,
					clientConfig,
					false,
					actionTarget(location)
			));
		}
	}

	/**
	 * Consumer twin of the overload above, with the same empty check and oldest-first order.
	 */
	private static void sendAutomaticSection(java.util.function.Consumer<Component> send,
	                                         String heading,
	                                         List<Location> locations,
	                                         ClientConfig.Data clientConfig) {
		if (locations == null || locations.isEmpty()) {
			return;
		}
		send.accept(Format.heading(
				heading,
				LocationPresenter.resolveHeadingFormat(clientConfig)
		));
		for (Location location : locations.stream()
				.sorted(Comparator.comparingLong(Location::getCreatedAt))
				.toList()) {
			send.accept(LocationPresenter.locationEntry(
					location,
					clientConfig,
					false,
					actionTarget(location)
			));
		}
	}

	private static String actionTarget(Location location) {
		return LocationCommandTargets.forRunCommand(location);
	}

	// Teleport links are only offered when the server exposes a tp/teleport command to this client.
	private static boolean canUseClientTeleportCommand(FabricClientCommandSource source) {
		// With no connection there is no command tree to inspect, so no teleport link is offered.
		net.minecraft.client.multiplayer.ClientPacketListener connection =
				source.getClient().getConnection();
		if (connection == null) {
			return false;
		}
		com.mojang.brigadier.tree.RootCommandNode<net.minecraft.client.multiplayer.ClientSuggestionProvider> root =
				connection.getCommands().getRoot();
		// Only the root's top-level children named "tp" or "teleport" are checked; either one is
		// enough.
		return root.getChild("tp") != null || root.getChild("teleport") != null;
	}
}
