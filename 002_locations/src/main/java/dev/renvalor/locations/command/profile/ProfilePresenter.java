/*
 * Builds the chat components for the profile list, colouring them with the config's default
 * heading and text colours, and supplies the profile names in sorted order. ProfileManager.list
 * calls listHeading once, then either listEmpty or listRow for each profile.
 */
package dev.renvalor.locations.command.profile;

import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.utils.Format;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ProfilePresenter {
    private ProfilePresenter() {
    }

    public static Component listHeading(ClientConfig.Data config) {
        ChatFormatting heading = Format.resolveColor(config.defaults.headingColor);
        return Format.heading(Component.translatable("locations.profile.heading"), heading);
    }

    public static Component listEmpty(ClientConfig.Data config) {
        ChatFormatting text = Format.resolveColor(config.defaults.textColor);
        return Format.styled(text, "%s", Component.translatable("locations.profile.list_empty").getString());
    }

    public static Component listRow(ClientConfig.Data config, String profileName, int locationCount, boolean active, boolean migrated) {
        ChatFormatting text = Format.resolveColor(config.defaults.textColor);
        MutableComponent line = Component.empty();
        line.append(Component.literal(profileName).withStyle(text));
        // Uses the singular key only for exactly one location, and zero or larger counts use the
        // plural key. Example: 1 gives list_row_count, while 0 or 3 give list_row_count.plural.
        line.append(Component.translatable(locationCount == 1 ? "locations.profile.list_row_count" : "locations.profile.list_row_count.plural", locationCount).withStyle(text));
        if (active) {
            line.append(Component.translatable("locations.profile.list_row_active").withStyle(text));
        }
        if (migrated) {
            line.append(Component.translatable("locations.profile.list_row_migrated").withStyle(text));
        }
        return line;
    }

    /**
     * Sorts by String.toLowerCase with the default locale. The stream sort is stable, so names
     * that differ only in case keep their store order.
     */
    public static List<String> sortedProfileNames() {
        return ClientProfileLocationStore.listProfileNames().stream().sorted(Comparator.comparing(String::toLowerCase)).toList();
    }

    public static boolean isProfileMigrated(String profileName) {
        return ClientProfileLocationStore.isProfileMigrated(profileName);
    }
}
