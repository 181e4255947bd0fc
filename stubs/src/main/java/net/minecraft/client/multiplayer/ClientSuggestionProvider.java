// Stand-in for Minecraft's ClientSuggestionProvider (not served by any registry here): the
// client's command source, which Fabric makes a FabricClientCommandSource.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class ClientSuggestionProvider implements FabricClientCommandSource {
    private final Minecraft minecraft;

    public ClientSuggestionProvider(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void sendFeedback(Component message) {
        minecraft.gui.addChatMessage(message);
    }

    @Override
    public void sendError(Component message) {
        minecraft.gui.addChatMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public Minecraft getClient() {
        return minecraft;
    }

    @Override
    public LocalPlayer getPlayer() {
        return minecraft.player;
    }
}
