/*
 * Runs /location share on the server: sending an offer, listing offers, and accepting, declining
 * or cancelling one through a single free-text remainder. Each offer is a PendingShare in
 * ShareData. Every step loads that data, changes it, and saves it back before sending any
 * feedback. A receiver who is online is told at once; one who is offline is told by
 * deliverPendingNotifications when they join. Accepting copies the stored location into the
 * receiver's Player data, and all three actions remove the offer. The suggestion providers feed
 * the command tree: the sender's private locations, the other players online, and nothing for the
 * hidden remainder.
 */
package dev.renvalor.locations.command.share;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.location.LocationLookup;
import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.data.ShareData;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of /location share. A player offers one of their own locations to another player.
 * The offer waits in the world's shares.json until the receiver accepts it (a copy joins their
 * shared locations) or declines it, or the owner cancels it.
 */
public final class Share {

	private Share() {
	}

	/**
	 * Without a message argument the offer stores null, and notifyReceiver then skips the quoted
	 * line.
	 */
	public static int share(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return send(context.getSource(), StringArgumentType.getString(context, "name"),
				StringArgumentType.getString(context, "player"), null);
	}

	public static int shareWithMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return send(context.getSource(), StringArgumentType.getString(context, "name"),
				StringArgumentType.getString(context, "player"), StringArgumentType.getString(context, "message"));
	}

	/**
	 * Checks run in a fixed order: backend sharing support, the player's sharing grant, ownership
	 * of the location, then the receiver. A receiver with autoDecline on declines at once, so
	 * nothing is stored.
	 */
	private static int send(CommandSourceStack source, String name, String receiverName, String message) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		MinecraftServer server = PlayerUtil.serverOf(player);
		UUID uuid = player.getUUID();
		PlayerUtil.trackPlayer(server, player);
		// The backend's capabilities come first, so a mode that does not support sharing refuses
		// before any config is read.
		if (!LocationBackends.contextFor(server).capabilities().supportsSharing()) {
			source.sendFailure(Format.commandError(server, player, "locations.share.not_available"));
			return 0;
		}
		ServerConfig config = ServerConfig.load(server);
		if (!PlayerGrantResolver.canShare(config, uuid)) {
			source.sendFailure(Format.commandError(server, player, "locations.share.disabled"));
			return 0;
		}
		// Only locations the sender owns resolve here; a name that is missing or belongs to
		// someone else fails the same way.
		Location location = LocationLookup.resolveOwnLocation(server, uuid, name);
		if (location == null) {
			source.sendFailure(Format.commandError(server, player, "locations.share.not_owned", name));
			return 0;
		}

		// An online player is found by name first, then any player the server has seen.
		ServerPlayer onlineReceiver = server.getPlayerList().getPlayers().stream()
				.filter(online -> online.getGameProfile().name().equalsIgnoreCase(receiverName))
				.findFirst()
				.orElse(null);
		// Names are matched without regard to case, and entries with no name are skipped. When
		// both searches find the player, the online match supplies the UUID and the display name.
		PlayerConfig known = config.players.stream()
				.filter(p -> p.name != null && p.name.equalsIgnoreCase(receiverName))
				.findFirst()
				.orElse(null);
		if (onlineReceiver == null && known == null) {
			source.sendFailure(Format.commandError(server, player, "locations.location.unknown_player", receiverName));
			return 0;
		}
		UUID receiverUuid;
		try {
			// A stored UUID that does not parse throws IllegalArgumentException, which is reported
			// as uuid_failed instead of reaching the caller.
			receiverUuid = onlineReceiver != null ? onlineReceiver.getUUID() : UUID.fromString(known.uuid);
		} catch (IllegalArgumentException e) {
			source.sendFailure(Format.commandError(server, player, "locations.share.uuid_failed", receiverName));
			return 0;
		}
		// The reply uses the receiver's name as the server knows it, not as it was typed; for
		// example, "steve" becomes "Steve".
		String sentTo = onlineReceiver != null ? onlineReceiver.getGameProfile().name() : known.name;

		String label = Format.displayName(location.getName());
		// The receiver's own setting is read from their player file, so autoDecline also works
		// while they are offline.
		if (Player.load(server, receiverUuid).autoDecline) {
			source.sendFailure(Format.commandError(server, player, "locations.share.auto_declined", sentTo, label));
			return 0;
		}

		ShareData data = ShareData.load(server);
		String receiverId = receiverUuid.toString();
		ShareData.PendingShare offer = new ShareData.PendingShare();
		offer.ownerUuid = uuid.toString();
		offer.ownerName = player.getGameProfile().name();
		offer.receiverUuid = receiverId;
		offer.locationName = location.getName();
		offer.message = message;
		offer.location = location;
		// The whole location object is copied into the offer, so a later accept uses it as it was
		// at send time.
		data.shares.add(offer);
		ShareData.save(server, data);

		source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.share.sent", label, sentTo), false);
		// An offline receiver is told later, when deliverPendingNotifications runs as they join.
		if (onlineReceiver != null) {
			notifyReceiver(server, onlineReceiver, offer);
		}
		return 1;
	}

	public static int list(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		ServerPlayer player = source.getPlayerOrException();
		MinecraftServer server = PlayerUtil.serverOf(player);
		String uuid = player.getUUID().toString();
		ServerConfig config = ServerConfig.load(server);
		Player playerData = Player.load(server, player.getUUID());
		List<ShareData.PendingShare> shares = ShareData.load(server).shares;
		// A player can be the owner of some offers and the receiver of others, so one load gives
		// both lists.
		List<ShareData.PendingShare> sent = shares.stream().filter(pending -> uuid.equals(pending.ownerUuid)).toList();
		List<ShareData.PendingShare> received = shares.stream().filter(pending -> uuid.equals(pending.receiverUuid)).toList();

		if (sent.isEmpty() && received.isEmpty()) {
			source.sendSuccess(() -> SharePresenter.listEmpty(server, player, playerData, config), false);
			return 1;
		}
		if (!sent.isEmpty()) {
			source.sendSuccess(() -> SharePresenter.sentHeading(server, player, playerData, config), false);
			for (ShareData.PendingShare pending : sent) {
				// The receiver's name is resolved before the lambda is made, once for each row.
				String receiverName = receiverNameOf(server, pending);
				source.sendSuccess(() -> SharePresenter.sentRow(server, player, playerData, config, pending, receiverName), false);
			}
		}
		if (!received.isEmpty()) {
			source.sendSuccess(() -> SharePresenter.receivedHeading(server, player, playerData, config), false);
			for (ShareData.PendingShare pending : received) {
				source.sendSuccess(() -> SharePresenter.receivedRow(server, player, playerData, config, pending), false);
			}
		}
		return 1;
	}

	/**
	 * Takes the links of the list and of the offer notice: {@code accept <owner> <location>},
	 * {@code decline <owner> <location>} and {@code cancel <location> <receiver>}.
	 */
	public static int executeRemainder(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		ServerPlayer player = source.getPlayerOrException();
		MinecraftServer server = PlayerUtil.serverOf(player);
		// "accept Alex home" splits into three words. A blank remainder becomes one empty word,
		// which fails the length check below.
		String[] words = StringArgumentType.getString(context, "remainder").trim().split("\\s+");
		String action = words[0].toLowerCase(java.util.Locale.ROOT);
		// The error repeats the words joined by single spaces, so "nonsense" is reported as
		// "Unknown share action: nonsense".
		if (words.length != 3 || !List.of("accept", "decline", "cancel").contains(action)) {
			source.sendFailure(Format.commandError(server, player, "locations.share.unknown_action", String.join(" ", words)));
			return 0;
		}

		String uuid = player.getUUID().toString();
		ShareData data = ShareData.load(server);
		// Cancel matches offers the caller owns by location name and then receiver name. Accept
		// and decline match offers sent to the caller by owner name and then location name. All
		// comparisons ignore case, and the first match wins.
		ShareData.PendingShare offer = data.shares.stream()
				.filter(pending -> action.equals("cancel")
						? uuid.equals(pending.ownerUuid) && pending.locationName.equalsIgnoreCase(words[1])
								&& receiverNameOf(server, pending).equalsIgnoreCase(words[2])
						: uuid.equals(pending.receiverUuid) && pending.ownerName.equalsIgnoreCase(words[1])
								&& pending.locationName.equalsIgnoreCase(words[2]))
				.findFirst()
				.orElse(null);
		if (offer == null) {
			source.sendFailure(Format.commandError(server, player, "locations.share.not_found", words[1], words[2]));
			return 0;
		}
		// The offer is removed and saved before the action runs, so accept, decline and cancel
		// each use it up. A second accept for the same offer then finds nothing.
		data.shares.remove(offer);
		ShareData.save(server, data);

		String label = Format.displayName(offer.locationName);
		switch (action) {
			// The receiver keeps a copy of the location together with the owner's UUID and name.
			case "accept" -> {
				Player playerData = Player.load(server, player.getUUID());
				Player.SharedLocation shared = new Player.SharedLocation();
				shared.ownerUuid = offer.ownerUuid;
				shared.ownerName = offer.ownerName;
				shared.location = offer.location;
				playerData.shared.add(shared);
				Player.save(server, player.getUUID(), playerData);
				source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.share.accepted", label, offer.ownerName), false);
			}
			case "decline" -> source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.share.declined", label, offer.ownerName), false);
			// Only cancel reaches this branch, and it names the receiver as the owner typed it in
			// words[2].
			default -> source.sendSuccess(() -> Format.commandSuccess(server, player, "locations.share.cancelled", label, words[2]), false);
		}
		return 1;
	}

	/**
	 * Tells a joining player about every offer still waiting for them.
	 */
	public static void deliverPendingNotifications(MinecraftServer server, ServerPlayer player) {
		String uuid = player.getUUID().toString();
		ShareData.load(server).shares.stream()
				.filter(pending -> uuid.equals(pending.receiverUuid))
				.forEach(pending -> notifyReceiver(server, player, pending));
	}

	private static void notifyReceiver(MinecraftServer server, ServerPlayer receiver, ShareData.PendingShare offer) {
		ServerConfig config = ServerConfig.load(server);
		Player receiverData = Player.load(server, receiver.getUUID());
		// The receiver gets up to three lines: the notice, the owner's message in quotes if it is
		// not blank, and the row carrying the accept and decline links.
		receiver.sendSystemMessage(Format.infoMessage(Format.commandFeedback(server, receiver, "locations.share.received",
				offer.ownerName, Format.displayName(offer.locationName))));
		if (offer.message != null && !offer.message.isBlank()) {
			receiver.sendSystemMessage(Format.infoMessage(Component.literal("\"" + offer.message + "\"")));
		}
		receiver.sendSystemMessage(SharePresenter.receivedRow(server, receiver, receiverData, config, offer));
	}

	private static String receiverNameOf(MinecraftServer server, ShareData.PendingShare pending) {
		return PlayerUtil.resolvePlayerName(server, UUID.fromString(pending.receiverUuid));
	}

	/**
	 * The player's own private locations: the ones the show card offers to share.
	 */
	public static CompletableFuture<Suggestions> suggestShareableLocations(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) throws CommandSyntaxException {
		// Public locations are left out, and the rest are offered in case-insensitive order.
		ServerPlayer player = context.getSource().getPlayerOrException();
		LocationBackends.forServer(PlayerUtil.serverOf(player)).loadPlayerLocations(player.getUUID()).stream()
				.filter(location -> !location.isPublic())
				.map(Location::getName)
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.forEach(builder::suggest);
		return builder.buildFuture();
	}

	/**
	 * The other players online now.
	 */
	public static CompletableFuture<Suggestions> suggestShareTargets(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) {
		CommandSourceStack source = context.getSource();
		// getPlayer() is null for a source that is not a player, so from the console no one is
		// filtered out.
		source.getServer().getPlayerList().getPlayers().stream()
				.filter(online -> online != source.getPlayer())
				.map(online -> online.getGameProfile().name())
				.forEach(builder::suggest);
		return builder.buildFuture();
	}

	public static CompletableFuture<Suggestions> suggestNoShareRemainder(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) {
		// The remainder is filled in only by clicked links, so tab completion offers nothing.
		return Suggestions.empty();
	}
}
