// Stand-in for Minecraft's PlayerList (not served by any registry here): the online players,
// operators and whitelist of a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, NameAndId> ops = new LinkedHashMap<>();
    private final UserWhiteList whiteList = new UserWhiteList();
    private boolean usingWhitelist;

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isOp(NameAndId user) {
        return ops.containsKey(user.id());
    }

    public Collection<NameAndId> getOps() {
        return ops.values();
    }

    public void op(NameAndId user) {
        ops.put(user.id(), user);
    }

    public void deop(NameAndId user) {
        ops.remove(user.id());
    }

    public UserWhiteList getWhiteList() {
        return whiteList;
    }

    public boolean isUsingWhitelist() {
        return usingWhitelist;
    }

    public void setUsingWhiteList(boolean usingWhitelist) {
        this.usingWhitelist = usingWhitelist;
    }

    /**
     * Fixed at 10 in this stub; the game returns the server's configured distance.
     */
    public int getViewDistance() {
        return 10;
    }

    /**
     * Also fixed at 10, not the configured simulation distance.
     */
    public int getSimulationDistance() {
        return 10;
    }
}
