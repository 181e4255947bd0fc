/*
 * Builds the help reply as two lines, a documentation link and a support link, each made of a
 * label, a space and a coloured clickable link. URLs come from the contact map in this mod's
 * loader metadata, with a written fallback when an entry is missing. Text is resolved per side: on
 * a dedicated server labels go through Format.commandFeedback with the server and player, and
 * everywhere else (the client, or an integrated server) they are built from translation keys.
 */
package dev.renvalor.locations.command.help;

import dev.renvalor.locations.LocationsMod;
import dev.renvalor.locations.utils.Format;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class HelpPresenter {

    private HelpPresenter() {}

    public static Component message(@Nullable MinecraftServer server, @Nullable ServerPlayer player) {
        // contactUrl is empty when the mod container or the contact key is absent, so the written
        // URL is used instead.
        String homepage = contactUrl("homepage").orElse("https://mods.example/project");
        String discord = contactUrl("discord").orElse("https://chat.example/invite");
        ChatFormatting linkColor = ChatFormatting.AQUA;

        MutableComponent message = Component.empty();

        message.append(documentationLine(server, player, homepage, linkColor));
        // A literal newline separates the two lines inside one component, so the caller sends a
        // single chat message.
        message.append("\n");
        message.append(supportLine(server, player, discord, linkColor));

        return message;
    }

    /**
     * Documentation line: label followed by a link to the homepage.
     */
    private static Component documentationLine(
            @Nullable MinecraftServer server,
            @Nullable ServerPlayer player,
            String homepage,
            ChatFormatting linkColor
    ) {
        Component label = resolveLabel(server, player, "locations.help.documentation");
        // Format.urlLink takes its label as a plain String, so resolveLinkLabel flattens the label
        // component before the link is built.
        Component link = Format.urlLink(
                resolveLinkLabel(server, player, "locations.help.link_modrinth"),
                homepage,
                linkColor
        );

        return Component.empty()
                .append(label)
                .append(" ")
                .append(link);
    }

    /**
     * Support line: label followed by a link to the support channel.
     */
    private static Component supportLine(
            @Nullable MinecraftServer server,
            @Nullable ServerPlayer player,
            String discord,
            ChatFormatting linkColor
    ) {
        Component label = resolveLabel(server, player, "locations.help.support");
        Component link = Format.urlLink(
                resolveLinkLabel(server, player, "locations.help.link_discord"),
                discord,
                linkColor
        );

        return Component.empty()
                .append(label)
                .append(" ")
                .append(link);
    }

    /**
     * Resolves the label via command feedback on dedicated servers, otherwise as a translation key.
     */
    private static Component resolveLabel(
            @Nullable MinecraftServer server,
            @Nullable ServerPlayer player,
            String key
    ) {
        // A null server, as on the client path, or a non-dedicated one falls through to a
        // translatable component that the receiver resolves.
        if (server != null && server.isDedicatedServer()) {
            return Format.commandFeedback(server, player, key);
        }

        return Component.translatable(key);
    }

    /**
     * Resolves the link label text via command feedback on dedicated servers, otherwise as a translation key.
     */
    private static String resolveLinkLabel(
            @Nullable MinecraftServer server,
            @Nullable ServerPlayer player,
            String key
    ) {
        if (server != null && server.isDedicatedServer()) {
            return Format.commandFeedback(server, player, key).getString();
        }

        // getString resolves the key with the language loaded on the side running this code,
        // because the result must be plain text rather than a component.
        return Component.translatable(key).getString();
    }

    /**
     * Looks up one contact entry in this mod's metadata; the result is empty if the mod is not
     * found or has no entry for the key.
     */
    private static Optional<String> contactUrl(String key) {
        return FabricLoader.getInstance().getModContainer(LocationsMod.MOD_ID)
                .flatMap(container -> container.getMetadata().getContact().get(key));
    }
}
