// Stand-in for Minecraft's CommandSourceStack (not served by any registry here): who runs a
// command, where, with which permissions, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final Entity entity;
    private final MinecraftServer server;
    private final String textName;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, MinecraftServer server, String textName, PermissionSet permissions, Consumer<Component> output) {
        this.entity = entity;
        this.server = server;
        this.textName = textName;
        this.permissions = permissions;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return entity != null ? (ServerLevel) entity.level() : server.overworld();
    }

    public Vec3 getPosition() {
        // With no entity the position is fixed at 0, 64, 0 here, where the game's source carries
        // its own position.
        return entity != null ? entity.position() : new Vec3(0, 64, 0);
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** A broadcast also goes, grey and as "[name: message]", to the other operators online. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component shown = message.get();
        output.accept(shown);
        if (!broadcastToAdmins) {
            return;
        }
        // The game also makes this italic and checks game rules and a silent flag before sending;
        // this stub does neither.
        Component broadcast = Component.translatable("chat.type.admin", textName, shown).withStyle(ChatFormatting.GRAY);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != entity && server.getPlayerList().isOp(new NameAndId(player.getUUID(), player.getGameProfile().name()))) {
                player.sendSystemMessage(broadcast);
            }
        }
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
