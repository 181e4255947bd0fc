/*
 * Builds the chat output for admin views of a player: a heading, one row per permission showing
 * whether it is allowed and where an allowed grant came from, and a yes/no prompt for removing a
 * player. Grants are resolved through PlayerGrantResolver. Rows use the viewing player's own
 * colors, and each color falls back to the server default on its own when the player has not set
 * it.
 */
package dev.renvalor.locations.command.admin;

import dev.renvalor.locations.config.PlayerConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.ChatConfirmationPrompt;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class AdminPresenter {
    /**
     * Fills the heading text with the target's name first, then their UUID.
     */
    public static Component grantsHeading(MinecraftServer server, @Nullable ServerPlayer viewer, PlayerConfig target,
            ChatFormatting headingFormatting) {
        return Format.heading(Format.commandFeedback(server, viewer, "locations.admin.grants_heading", target.name, target.uuid), headingFormatting);
    }

    /**
     * Always returns seven rows in this fixed order: admin, guiding, biomes, public, sharing,
     * teleport, tracking. The admin, public and teleport resolvers also take the server and the
     * target's name; the others use only the config and the UUID.
     */
    public static List<Component> grantRows(
            MinecraftServer server,
            ServerConfig config,
            UUID targetUuid,
            String targetName,
            @Nullable ServerPlayer viewer
    ) {
        // The colors are worked out once and shared by every row.
        PropertyPresenter.Colors colors = adminColors(config, viewer);
        List<Component> rows = new ArrayList<>();
        rows.add(grantRow(server, viewer, "admin", PlayerGrantResolver.resolveAdmin(server, config, targetUuid, targetName), colors));
        rows.add(grantRow(server, viewer, "guiding", PlayerGrantResolver.resolveGuide(config, targetUuid), colors));
        rows.add(grantRow(server, viewer, "biomes", PlayerGrantResolver.resolveBiomes(config, targetUuid), colors));
        rows.add(grantRow(server, viewer, "public", PlayerGrantResolver.resolvePublic(server, config, targetUuid, targetName), colors));
        rows.add(grantRow(server, viewer, "sharing", PlayerGrantResolver.resolveSharing(config, targetUuid), colors));
        rows.add(grantRow(server, viewer, "teleport", PlayerGrantResolver.resolveTeleport(server, config, targetUuid, targetName), colors));
        rows.add(grantRow(server, viewer, "tracking", PlayerGrantResolver.resolveTracking(config, targetUuid), colors));
        return rows;
    }

    private static MutableComponent grantRow(MinecraftServer server, @Nullable ServerPlayer viewer, String key, PlayerGrantResolver.Grant grant,
            PropertyPresenter.Colors colors) {
        MutableComponent row = PropertyPresenter.row(key, Boolean.toString(grant.allowed()), colors);
        // A denied grant gets no suffix, so only allowed rows say where the grant came from.
        if (!grant.allowed()) {
            return row;
        }
        // Example: an allowed grant whose source is CONFIG shows "true" followed by the override
        // text, while PLAIN and DENIED add nothing to the row.
        return switch (grant.source()) {
            case OP -> row.append(grantSuffix(server, viewer, "locations.admin.grant.op"));
            case WORLD -> row.append(grantSuffix(server, viewer, "locations.admin.grant.inherited"));
            case CONFIG -> row.append(grantSuffix(server, viewer, "locations.admin.grant.override"));
            case PLAIN, DENIED -> row;
        };
    }

    private static Component grantSuffix(MinecraftServer server, @Nullable ServerPlayer viewer, String key) {
        return Format.commandFeedback(server, viewer, key);
    }

    /**
     * With no viewer, such as a console source, all four colors come from the server defaults.
     * With a viewer, each null color in their saved data falls back on its own; a player who set
     * only an accent color gets that accent plus the default text, success and failure colors.
     */
    private static PropertyPresenter.Colors adminColors(ServerConfig config, @Nullable ServerPlayer viewer) {
        if (viewer != null) {
            // The viewer's stored player data is loaded again on every call.
            Player viewerData = Player.load(PlayerUtil.serverOf(viewer), viewer.getUUID());
            return PropertyPresenter.Colors.of(
                    viewerData.textColor != null ? viewerData.textColor : config.defaults.textColor,
                    viewerData.accentColor != null ? viewerData.accentColor : config.defaults.accentColor,
                    viewerData.successColor != null ? viewerData.successColor : config.defaults.successColor,
                    viewerData.failureColor != null ? viewerData.failureColor : config.defaults.failureColor
            );
        }
        return PropertyPresenter.Colors.of(
                config.defaults.textColor,
                config.defaults.accentColor,
                config.defaults.successColor,
                config.defaults.failureColor
        );
    }

    /**
     * The yes answer runs the remove command with a trailing confirm argument, with the name
     * inserted exactly as given. For example, the player name Rin gives "/location admin remove
     * Rin confirm".
     */
    public static MutableComponent removeConfirmQuestion(MinecraftServer server, @Nullable ServerPlayer viewer, String playerName) {
        Component question = Format.commandFeedback(server, viewer, "locations.admin.remove_confirm", playerName);
        String yesCommand = "/location admin remove " + playerName + " confirm";
        return ChatConfirmationPrompt.yesNoQuestion(question, yesCommand);
    }
}
