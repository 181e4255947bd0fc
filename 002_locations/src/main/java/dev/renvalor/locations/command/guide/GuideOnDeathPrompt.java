/*
 * Sends a chat prompt after a death, offering a clickable link that starts a guide to the death
 * location. The server path requires the player's guideOnDeath flag and guide permission, and
 * takes its colors from the player's data and the server config. The client path checks only the
 * client config flag. Both share buildPrompt, which builds the message text and the command link.
 */
package dev.renvalor.locations.command.guide;

import dev.renvalor.locations.command.location.LocationCommandTargets;
import dev.renvalor.locations.command.location.LocationPresenter;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PlayerUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GuideOnDeathPrompt
{
    private GuideOnDeathPrompt()
    {
    }

    public static void afterServerDeath(ServerPlayer player, Location deathLocation)
    {
        // A death location without a name is skipped, because the link needs a target name.
        if (player == null || deathLocation == null || deathLocation.getName() == null) return;

        MinecraftServer server = PlayerUtil.serverOf(player);

        if (server == null) return;

        var config = ServerConfig.load(server);
        var playerData = Player.load(server, player.getUUID());

        if (!playerData.guideOnDeath) return;
        // Both the player's own setting and the guide permission must allow it, and otherwise
        // nothing is sent.
        if (!PlayerGrantResolver.canGuide(config, player.getUUID())) return;

        var textFormatting = LocationPresenter.resolveTextFormat(playerData, config);
        var linkFormatting = LocationPresenter.resolveLinkFormat(playerData, config);

        player.sendSystemMessage(
                buildPrompt(textFormatting, linkFormatting, LocationCommandTargets.forRunCommand(deathLocation))
        );
    }

    public static void afterClientDeath(Minecraft client, Location deathLocation)
    {
        // The client has no permission check, only its config flag below.
        if (client == null || client.player == null || deathLocation == null || deathLocation.getName() == null) return;

        var config = ClientConfig.load();

        if (!config.guideOnDeath) return;

        var textFormatting = LocationPresenter.resolveTextFormat(config);
        var linkFormatting = LocationPresenter.resolveLinkFormat(config);

        client.player.sendSystemMessage(
                buildPrompt(textFormatting, linkFormatting, LocationCommandTargets.forRunCommand(deathLocation))
        );
    }

    /**
     * Builds the prompt text in the text format, then appends a link in the link format. The link
     * runs "/location guide start" followed by the target name.
     */
    private static MutableComponent buildPrompt(
            ChatFormatting textFormatting,
            ChatFormatting linkFormatting,
            String guideTargetName
    )
    {
        return Format.styled(textFormatting, "%s",
                        Component.translatable("locations.death.guide_prompt").getString())
                .append(Format.actionLink(
                        Component.translatable("locations.label.guide").getString(),
                        linkFormatting,
                        "/location guide start " + guideTargetName,
                        true
                ));
    }
}
