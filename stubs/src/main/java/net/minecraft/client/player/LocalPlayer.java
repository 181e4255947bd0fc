// Stand-in for Minecraft's LocalPlayer (not served by any registry here): the client's own
// player; the host keeps it in step with its server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, Level level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    public void sendSystemMessage(Component message) {
        minecraft.gui.addChatMessage(message);
    }
}
