/*
 * Turns one location plus colour and symbol names into the four text components that the
 * announcement channels display. The action bar and chat lines both start with the symbol, a space
 * and the display name in the location colour. Chat adds the description on a second line in the
 * text colour. The title carries only the name, and the subtitle carries only the description. The
 * client and server managers call build with already-resolved colour and symbol names and then
 * pick the one component that matches the location's mode.
 */
package dev.renvalor.locations.announcement;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationLabels;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Builds presentation payloads for announcement channels.
 */
public final class AnnouncementPresenter {
    public record AnnouncementComponents(
        Component actionBar,
        Component chat,
        Component title,
        Component subtitle
    ) {
    }

    private AnnouncementPresenter() {
    }

    /**
     * Negative seconds clamp to zero before the multiply: -5 gives 0 and 30 gives 30000. Because
     * the factor is 1000L, the product is computed in long, so large int inputs cannot overflow
     * int.
     */
    public static long secondsToMillis(int seconds) {
        return Math.max(0, seconds) * 1000L;
    }

    /**
     * All four components are built on every call, even though each caller then uses only the one
     * matching its delivery mode.
     */
    public static AnnouncementComponents build(
        Location location,
        String locationColorName,
        String textColorName,
        String symbolName
    ) {
        return new AnnouncementComponents(
            actionBar(location, locationColorName, symbolName),
            chat(location, locationColorName, textColorName, symbolName),
            title(location, locationColorName),
            subtitle(location, textColorName)
        );
    }

    public static Component actionBar(Location location, String locationColorName, String symbolName) {
        return labeledSymbolName(location, locationColorName, symbolName);
    }

    public static Component chat(Location location, String locationColorName, String textColorName, String symbolName) {
        MutableComponent message = labeledSymbolName(location, locationColorName, symbolName);

        String description = location.getDescription();
        // A null or blank description leaves the chat message as the single symbol-and-name line,
        // with no trailing newline.
        if (description != null && !description.isBlank()) {
            ChatFormatting textColor = Format.resolveColor(textColorName);
            message.append(Component.literal("\n"))
                .append(Component.literal(description).withStyle(textColor));
        }
        return message;
    }

    private static MutableComponent labeledSymbolName(Location location, String locationColorName, String symbolName) {
        String name = LocationLabels.display(location);
        ChatFormatting locationColor = Format.resolveColor(locationColorName);
        // The symbol is looked up by its configured name. The caller has already chosen between
        // the location's own symbol and a default.
        String symbol = Symbol.charFor(symbolName);
        return Component.literal(symbol + " " + name).withStyle(locationColor);
    }

    private static Component title(Location location, String locationColorName) {
        String name = LocationLabels.display(location);
        ChatFormatting locationColor = Format.resolveColor(locationColorName);
        return Component.literal(name).withStyle(locationColor);
    }

    private static Component subtitle(Location location, String textColorName) {
        String description = location.getDescription();
        // Callers get Component.empty() instead of null, so they can always pass the result
        // straight to a subtitle setter or packet.
        if (description == null || description.isBlank()) {
            return Component.empty();
        }

        ChatFormatting textColor = Format.resolveColor(textColorName);
        return Component.literal(description).withStyle(textColor);
    }
}
