/*
 * Runs the client side of moving locally stored location profiles onto a modded server, through
 * three command handlers and a once-per-session join prompt. A request sends the profile name,
 * location count and a JSON byte estimate, a cancel sends only the name, and an upload sends a
 * token with the full location list. Each handler first runs its own ensure gate and
 * ClientHandshakeGates, then resolves the typed profile against the local store before sending
 * anything through ClientPlayNetworking. Handlers return 1 when a payload is sent, 0 after
 * reporting an error, and requestMigration also returns 1 for an empty profile.
 */
package dev.renvalor.locations.command.migrate;

import com.google.gson.Gson;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.network.ClientHandshakeGates;
import dev.renvalor.locations.network.ClientMigrationHints;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.network.MigrationCancelPayload;
import dev.renvalor.locations.network.MigrationMetadataPayload;
import dev.renvalor.locations.network.MigrationRequestPayload;
import dev.renvalor.locations.utils.Format;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/** Client-side {@code /location migrate} flow and join prompts. */
public final class ClientMigration {
	/**
	 * Used only to turn the location list into JSON so the upload size can be estimated.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Static, so it persists across servers until resetSession clears it.
	 */
	private static boolean joinPromptShownThisSession;

	private ClientMigration() {}

	/** Clears join-prompt suppression for a new session. */
	public static void resetSession() {
		joinPromptShownThisSession = false;
	}

	/** Prompts once per session after join when migration is likely useful. */
	public static void maybePromptOnJoin(@Nullable Minecraft client) {
		// The integrated-server check makes the prompt appear only on remote servers.
		if (client == null || client.player == null || client.hasSingleplayerServer()) {
			return;
		}
		if (joinPromptShownThisSession) {
			return;
		}
		if (!ClientMigrationAccess.shouldShowMigrateCommand(client)) {
			return;
		}
		if (!ClientMigrationHints.shouldShowMigrationJoinPrompt()) {
			return;
		}

		// Set before the message is built and sent, so any later call in this session returns at
		// the flag check.
		joinPromptShownThisSession = true;
		// The "yes" link targets the migrate command with a trailing space, ahead of the profile
		// argument still to be given; the "no" link targets the config command that sets
		// migrationPrompt to false.
		MutableComponent message = Component.translatable("locations.migration.prompt")
				.append(Format.actionLink(
						Component.translatable("locations.label.yes").getString(),
						ChatFormatting.GREEN,
						"/location migrate ",
						false))
				.append(Format.literal(" "))
				.append(Format.actionLink(
						Component.translatable("locations.label.no").getString(),
						ChatFormatting.RED,
						"/location config player set migrationPrompt false",
						false));
		client.player.sendSystemMessage(message);
	}

	/** {@code /location migrate <profile>} */
	public static int requestMigration(CommandContext<FabricClientCommandSource> context) {
		if (!ensureMigrateCommand(context)) {
			return 0;
		}
		if (ClientHandshakeGates.rejectModFeatures(context.getSource())) {
			return 0;
		}

		// From here on the resolved name is used, not the raw argument, for both the payload and
		// the messages.
		String profile = resolveProfileArgument(context);
		if (profile == null) {
			return 0;
		}

		// Migrated profiles are rejected before loading, so their locations are never read here.
		if (ClientProfileLocationStore.isProfileMigrated(profile)) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.migration.profile_already_migrated", profile)));
			return 0;
		}

		List<Location> locations = ClientProfileLocationStore.load(profile);
		// An empty profile counts as success with an info message and sends nothing, unlike the
		// upload path, which treats it as an error.
		if (locations.isEmpty()) {
			context.getSource().sendFeedback(Format.infoMessage(
					Component.translatable("locations.migration.profile_empty", profile)));
			return 1;
		}

		// The estimate is the UTF-8 length of the list's JSON. The feedback shows it in whole KB,
		// rounded down but at least 1: 3000 bytes gives 2, and 500 bytes gives 0, raised to 1 by
		// Math.max.
		int estimatedBytes = GSON.toJson(locations).getBytes(StandardCharsets.UTF_8).length;
		ClientPlayNetworking.send(new MigrationMetadataPayload(
				profile,
				locations.size(),
				estimatedBytes));

		context.getSource().sendFeedback(Format.infoMessage(Component.translatable(
				"locations.migration.request_sent",
				profile,
				locations.size(),
				Math.max(1, estimatedBytes / 1024))));
		return 1;
	}

	/** {@code /location migrate <profile> cancel} */
	public static int cancelMigration(CommandContext<FabricClientCommandSource> context) {
		if (!ensureMigrateCancel(context)) {
			return 0;
		}
		if (ClientHandshakeGates.rejectModFeatures(context.getSource())) {
			return 0;
		}

		String profile = resolveProfileArgument(context);
		if (profile == null) {
			return 0;
		}

		// Unlike request and upload, cancel does not check migrated state or local contents; the
		// name only has to resolve to an existing local profile.
		ClientPlayNetworking.send(new MigrationCancelPayload(profile));
		context.getSource().sendFeedback(Format.infoMessage(Component.translatable(
				"locations.migration.cancel_sent",
				profile)));
		return 1;
	}

	/** {@code /location migrate <profile> <token>} */
	public static int uploadMigration(CommandContext<FabricClientCommandSource> context) {
		if (!ensureMigrateUpload(context)) {
			return 0;
		}
		if (ClientHandshakeGates.rejectModFeatures(context.getSource())) {
			return 0;
		}
		if (!ClientPlayNetworking.canSend(MigrationRequestPayload.TYPE)) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_upload")));
			return 0;
		}

		String profile = resolveProfileArgument(context);
		if (profile == null) {
			return 0;
		}

		if (ClientProfileLocationStore.isProfileMigrated(profile)) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.migration.profile_already_migrated", profile)));
			return 0;
		}

		// Surrounding whitespace is trimmed; a token that is empty after trimming is rejected
		// before the profile is loaded.
		String token = StringArgumentType.getString(context, "token").trim();
		if (token.isEmpty()) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.migration.invalid_token")));
			return 0;
		}

		List<Location> locations = ClientProfileLocationStore.load(profile);
		if (locations.isEmpty()) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.migration.profile_empty_send", profile)));
			return 0;
		}

		// The entire list goes out in one payload together with the token and the resolved profile
		// name.
		ClientPlayNetworking.send(new MigrationRequestPayload(token, profile, locations));
		context.getSource().sendFeedback(Format.infoMessage(Component.translatable(
				"locations.migration.upload_sent", profile, token)));
		return 1;
	}

	/** {@code <profile>} — subcommand grammar lives on {@link MigrationRegistration}. */
	public static CompletableFuture<Suggestions> suggestProfileNames(
			CommandContext<FabricClientCommandSource> context,
			SuggestionsBuilder builder) {
		// Suggests only the profiles that hasLocalProfileWithLocations would accept (not migrated,
		// not empty). Each profile is loaded on every suggestion request.
		for (String profile : ClientProfileLocationStore.listProfileNames()) {
			if (ClientProfileLocationStore.isProfileMigrated(profile)) {
				continue;
			}
			if (ClientProfileLocationStore.load(profile).isEmpty()) {
				continue;
			}
			builder.suggest(profile);
		}
		return builder.buildFuture();
	}

	/**
	 * Trims the argument, validates its form, then matches it against existing local profile
	 * names. It returns the stored name as ProfileManager resolves it, or null after sending an
	 * invalid-name or not-found error.
	 */
	@Nullable
	private static String resolveProfileArgument(CommandContext<FabricClientCommandSource> context) {
		String profileArg = StringArgumentType.getString(context, "profile").trim();
		if (!ProfileManager.isValidProfileName(profileArg)) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.profile.invalid_name")));
			return null;
		}

		String resolved = ProfileManager.resolveExistingProfileName(
				profileArg,
				ClientProfileLocationStore.listProfileNames());
		if (resolved == null) {
			context.getSource().sendError(Format.errorMessage(Component.translatable(
					"locations.profile.not_found", profileArg)));
			return null;
		}
		return resolved;
	}

	/**
	 * Checks run in a fixed order: integrated server, handshake still pending, migrate visibility,
	 * then metadata channel support. Only the first failure is reported.
	 */
	private static boolean ensureMigrateCommand(CommandContext<FabricClientCommandSource> context) {
		FabricClientCommandSource source = context.getSource();
		Minecraft client = source.getClient();

		if (Minecraft.getInstance().isLocalServer()) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_singleplayer")));
			return false;
		}
		if (LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.profile.handshaking")));
			return false;
		}
		if (!ClientMigrationAccess.shouldShowMigrateCommand(client)) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.not_available")));
			return false;
		}
		if (!ClientPlayNetworking.canSend(MigrationMetadataPayload.TYPE)) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_support")));
			return false;
		}
		return true;
	}

	/**
	 * Unlike the other gates, this one does not require a local unmigrated profile with locations,
	 * only a modded-server handshake and the cancel channel. A cancel can therefore still go out
	 * after every local profile is migrated.
	 */
	private static boolean ensureMigrateCancel(CommandContext<FabricClientCommandSource> context) {
		FabricClientCommandSource source = context.getSource();
		if (Minecraft.getInstance().isLocalServer()) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_singleplayer")));
			return false;
		}
		if (LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.profile.handshaking")));
			return false;
		}
		// Any status other than MODDED_SERVER ends at the not-available error below.
		if (LocationsHandshakeCoordinator.get() != null
				&& LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.MODDED_SERVER) {
			if (!ClientPlayNetworking.canSend(MigrationCancelPayload.TYPE)) {
				source.sendError(Format.errorMessage(Component.translatable(
						"locations.migration.no_support")));
				return false;
			}
			return true;
		}
		source.sendError(Format.errorMessage(Component.translatable(
				"locations.migration.not_available")));
		return false;
	}

	/**
	 * Same order as ensureMigrateCommand, but it checks the upload (request) channel instead of
	 * the metadata channel and reports no_upload on failure.
	 */
	private static boolean ensureMigrateUpload(CommandContext<FabricClientCommandSource> context) {
		FabricClientCommandSource source = context.getSource();
		Minecraft client = source.getClient();
		if (Minecraft.getInstance().isLocalServer()) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_singleplayer")));
			return false;
		}
		if (LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.profile.handshaking")));
			return false;
		}
		if (!ClientMigrationAccess.shouldShowMigrateCommand(client)) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.not_available")));
			return false;
		}
		if (!ClientPlayNetworking.canSend(MigrationRequestPayload.TYPE)) {
			source.sendError(Format.errorMessage(Component.translatable(
					"locations.migration.no_upload")));
			return false;
		}
		return true;
	}
}
