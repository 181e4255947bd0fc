// Stand-in for Minecraft's ServerPlayer (not served by any registry here): a connected player as
// the server sees it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("player")), level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /**
     * Fixed to en_us in this stub; the game returns what the client reported.
     */
    public ClientInformation clientInformation() {
        return new ClientInformation("en_us");
    }

    /**
     * Fixed at 10 here, unlike the game, which takes it from the client's settings.
     */
    public int requestedViewDistance() {
        return 10;
    }

    public CommandSourceStack createCommandSourceStack() {
        boolean op = server.getPlayerList().isOp(new NameAndId(getUUID(), getGameProfile().name()));
        return new CommandSourceStack(this, server, getGameProfile().name(), op ? PermissionSet.ALL : PermissionSet.NONE,
                this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnConfig(RespawnConfig respawnConfig) {
        this.respawnConfig = respawnConfig;
    }

    /** Moves the player, into another dimension if the level differs. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean resetCamera) {
        // This stub ignores relatives and resetCamera and treats every coordinate as absolute,
        // unlike the game.
        if (target != level) {
            level.entities().remove(this);
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
        return true;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData) {
    }
}
