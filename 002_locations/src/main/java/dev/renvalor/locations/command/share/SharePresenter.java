/*
 * Builds the chat components for the share list panel: an empty-state line, headings for sent and
 * received shares, and one row per pending share with clickable command links. Each colour comes
 * from the viewing player's saved preference and, when that field is null, from the server config
 * defaults, then is turned into a ChatFormatting by Format.resolveColor. Link commands carry the
 * location and player names in a fixed order that the receiving command must expect.
 */
package dev.renvalor.locations.command.share;

import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.data.ShareData;
import dev.renvalor.locations.utils.Format;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * All display-formatting logic for the share-related list panels.
 */
public final class SharePresenter {
	private SharePresenter() {}

	// -------------------------------------------------------------------------
	// Empty-state messages
	// -------------------------------------------------------------------------

	public static Component listEmpty(MinecraftServer server, ServerPlayer viewer, Player playerData, ServerConfig config) {
		ChatFormatting textFormatting = textFormatting(playerData, config);
		// The translation is resolved to a plain string and passed as the argument of a "%s"
		// pattern rather than as the pattern itself.
		return Format.infoMessage(textFormatting, "%s", Component.translatable("locations.share.list_empty").getString());
	}

	// -------------------------------------------------------------------------
	// Section headings
	// -------------------------------------------------------------------------

	public static Component sentHeading(MinecraftServer server, ServerPlayer viewer, Player playerData, ServerConfig config) {
		// Sent and received headings use the same accent colour; only the feedback key differs.
		return Format.heading(
			Format.commandFeedback(server, viewer, "locations.share.list_heading.sent"),
			headingFormatting(playerData, config)
		);
	}

	public static Component receivedHeading(MinecraftServer server, ServerPlayer viewer, Player playerData, ServerConfig config) {
		return Format.heading(
			Format.commandFeedback(server, viewer, "locations.share.list_heading.received"),
			headingFormatting(playerData, config)
		);
	}

	// -------------------------------------------------------------------------
	// Row renderers
	// -------------------------------------------------------------------------

	public static Component sentRow(MinecraftServer server, ServerPlayer viewer, Player playerData, ServerConfig config,
									 ShareData.PendingShare share, String receiverName) {
		ChatFormatting textFormatting        = textFormatting(playerData, config);
		ChatFormatting linkFormatting        = linkFormatting(playerData, config);
		ChatFormatting failureFormatting     = failureFormatting(playerData, config);

		// Cancel puts the location before the receiver, e.g. a share of "base" to p2 gives
		// "/location share cancel base p2".
		String cancelCmd = "/location share cancel " + share.locationName + " " + receiverName;
		// The cancel link takes the failure colour.
		Component cancelLink = Format.actionLink(Component.translatable("locations.label.cancel").getString(), failureFormatting, cancelCmd, true);

		// The row reads as display name, receiver in parentheses and a trailing space, then the
		// link.
		return Format.styled(textFormatting, "%s (%s) ", Format.displayName(share.locationName), receiverName)
			.append(cancelLink);
	}

	public static Component receivedRow(MinecraftServer server, ServerPlayer viewer, Player playerData, ServerConfig config,
										 ShareData.PendingShare share) {
		ChatFormatting textFormatting    = textFormatting(playerData, config);
		ChatFormatting successFormatting = successFormatting(playerData, config);
		ChatFormatting failureFormatting = failureFormatting(playerData, config);

		// Accept and decline put the owner before the location, the reverse of the cancel order,
		// e.g. "/location share accept p1 base".
		String acceptCmd  = "/location share accept "  + share.ownerName + " " + share.locationName;
		String declineCmd = "/location share decline " + share.ownerName + " " + share.locationName;

		Component acceptLink  = Format.actionLink(Component.translatable("locations.label.accept").getString(),  successFormatting, acceptCmd,  true);
		Component declineLink = Format.actionLink(Component.translatable("locations.label.decline").getString(), failureFormatting, declineCmd, true);

		MutableComponent row = Format.styled(textFormatting, "%s (%s) ", Format.displayName(share.locationName), share.ownerName);
		// The literal space keeps the accept and decline links apart.
		return row.append(acceptLink).append(Format.literal(" ")).append(declineLink);
	}

	// -------------------------------------------------------------------------
	// Formatting helpers
	// -------------------------------------------------------------------------

	private static ChatFormatting textFormatting(Player playerData, ServerConfig config) {
		// A non-null player value wins; otherwise the config default applies, e.g. a player with
		// no textColor gets config.defaults.textColor.
		return Format.resolveColor(playerData.textColor != null ? playerData.textColor : config.defaults.textColor);
	}

	/**
	 * Headings and links both read accentColor, so one preference sets both.
	 */
	private static ChatFormatting headingFormatting(Player playerData, ServerConfig config) {
		return Format.resolveColor(playerData.accentColor != null ? playerData.accentColor : config.defaults.accentColor);
	}

	private static ChatFormatting linkFormatting(Player playerData, ServerConfig config) {
		return Format.resolveColor(playerData.accentColor != null ? playerData.accentColor : config.defaults.accentColor);
	}

	private static ChatFormatting successFormatting(Player playerData, ServerConfig config) {
		return Format.resolveColor(playerData.successColor != null ? playerData.successColor : config.defaults.successColor);
	}

	private static ChatFormatting failureFormatting(Player playerData, ServerConfig config) {
		return Format.resolveColor(playerData.failureColor != null ? playerData.failureColor : config.defaults.failureColor);
	}
}
