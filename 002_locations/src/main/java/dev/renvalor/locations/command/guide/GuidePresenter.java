/*
 * Builds the action-bar line for a guide: the symbol and location label in the guide color, then a
 * separator and the distance text in the text color. One overload serves the client and passes no
 * server or player. The other lets the distance text be formatted for a specific server player.
 */
package dev.renvalor.locations.command.guide;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GuidePresenter
{
    private GuidePresenter()
    {
    }

    public static Component buildActionBar(
            String displayLabel,
            BlockPos playerPos,
            BlockPos targetPos,
            float yaw,
            DisplayConfig display
    )
    {
        // With a null server and player, the distance is formatted by DistanceText.format without
        // any player context.
        return buildActionBar(null, null, displayLabel, playerPos, targetPos, yaw, display);
    }

    public static Component buildActionBar(
            MinecraftServer server,
            ServerPlayer player,
            String displayLabel,
            BlockPos playerPos,
            BlockPos targetPos,
            float yaw,
            DisplayConfig display
    )
    {
        ChatFormatting colorFormatting = Format.resolveColor(display.colorName());
        var symbol = Symbol.charFor(display.symbolName());
        ChatFormatting textFormatting = Format.resolveColor(display.textColorName());
        // Player-specific formatting is used only when both the server and the player are given,
        // and otherwise the plain formatter is used.
        MutableComponent distance = server != null && player != null
                ? DistanceText.formatForPlayer(server, player, display.distanceMode(), playerPos, targetPos, yaw)
                : DistanceText.format(display.distanceMode(), playerPos, targetPos, yaw);

        // The result reads as the symbol, a space, the label, " · ", then the distance. The
        // distance component's own style is changed here by withStyle.
        return Component.literal(symbol + " ").withStyle(colorFormatting)
                .append(Component.literal(displayLabel).withStyle(colorFormatting))
                .append(Component.literal(" \u00b7 ").withStyle(textFormatting))
                .append(distance.withStyle(textFormatting));
    }

    /**
     * Names of the colors, symbol and distance mode. Each is resolved only when the bar is built.
     */
    public record DisplayConfig(String colorName, String symbolName, String textColorName, String distanceMode)
    {
    }
}
