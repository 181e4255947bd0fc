/*
 * Runs arrival announcements on the server for every online player, checking once every
 * TICK_INTERVAL ticks while the server config allows announcements. For each player it gathers
 * their own locations, public locations not hidden by them, and locations shared with them. It
 * then keeps those in the player's dimension whose arrival column contains the player and picks
 * the horizontally nearest one not occupied on the previous check. That location is sent as an
 * action bar, chat or title packet if its per-player cooldown has passed and the player receives
 * announcements. Occupied sets and cooldown timestamps are kept per UUID and pruned to online
 * players after each pass. Disconnect and server stop clear them as well.
 */
package dev.renvalor.locations.announcement;

import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.data.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Evaluates player containment for server-side arrival announcements.
 */
public final class ServerAnnouncementManager {
    /**
     * At the standard 20 ticks per second, this evaluates about twice per second.
     */
    private static final int TICK_INTERVAL = 10;

    /**
     * Maps each player UUID to the location keys occupied at that player's previous check.
     */
    private static final Map<UUID, Set<String>> INSIDE_KEYS = new HashMap<>();
    /**
     * Maps each player UUID to location key and last announcement time in wall-clock milliseconds.
     */
    private static final Map<UUID, Map<String, Long>> LAST_ANNOUNCEMENT_AT = new HashMap<>();

    private record Candidate(Location location, int arrivalDistance, double horizontalDistance, String key) {
    }

    private ServerAnnouncementManager() {
    }

    public static void tick(MinecraftServer server) {
        // getTickCount modulo 10 lets through ticks 0, 10, 20 and so on, and skips all others.
        if (server == null || server.getTickCount() % TICK_INTERVAL != 0) {
            return;
        }

        ServerConfig config = ServerConfig.load(server);
        if (!config.allowAnnouncement) {
            // Disabling announcements wipes both maps. After re-enabling, every location a player
            // stands in counts as newly entered and all cooldowns start fresh.
            INSIDE_KEYS.clear();
            LAST_ANNOUNCEMENT_AT.clear();
            return;
        }

        long now = System.currentTimeMillis();

        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            online.add(uuid);

            Player playerData = Player.load(server, uuid);
            // A player with no entry gets an empty previous set, so logging in while inside a
            // location announces it on the first check.
            Set<String> previousInside = INSIDE_KEYS.computeIfAbsent(uuid, key -> new HashSet<>());
            Set<String> currentInside = new HashSet<>();
            List<Candidate> entered = new ArrayList<>();

            for (Location location : collectCandidateLocations(server, uuid, playerData)) {
                if (location == null || !AnnouncementMode.isEnabled(location.getAnnouncement())) {
                    continue;
                }
                if (!player.level().dimension().identifier().toString().equals(location.getDimension())) {
                    continue;
                }

                int arrivalDistance = effectiveArrivalDistance(location, config, playerData);
                String key = locationKey(location);
                LocationData data = new LocationData(location);
                boolean inside = data.isInsideArrivalColumn(player.blockPosition(), arrivalDistance);
                if (!inside) {
                    continue;
                }

                currentInside.add(key);
                if (!previousInside.contains(key)) {
                    // Only locations missing from the previous set become candidates. The
                    // horizontal distance is stored with each one for the selection below.
                    entered.add(new Candidate(location, arrivalDistance, data.getHorizontalDistanceFrom(player.blockPosition()), key));
                }
            }

            // Stream.sorted is stable on this ordered list, so equal distances keep collection
            // order: own locations first, then public, then shared.
            Candidate selected = entered.stream()
                .sorted((left, right) -> Double.compare(left.horizontalDistance, right.horizontalDistance))
                .findFirst()
                .orElse(null);

            long cooldownMs = effectiveCooldownMs(config, playerData);
            // The opt-out flag is checked last. The occupied set is still updated below, so a
            // player who opts back in is not announced locations they already stand in. A
            // candidate still on cooldown stays stored as occupied and is not announced until the
            // player leaves and re-enters.
            if (selected != null && isCooldownElapsed(uuid, selected.key, now, cooldownMs) && playerData.receiveAnnouncements) {
                sendAnnouncement(server, player, config, playerData, selected.location);
                rememberAnnouncement(uuid, selected.key, now);
            }

            // Replacing the set means a location the player has left drops out, so re-entering it
            // is a new arrival.
            INSIDE_KEYS.put(uuid, currentInside);
        }

        // Pruning runs after the loop so that it sees the complete set of online UUIDs for this
        // pass.
        INSIDE_KEYS.keySet().removeIf(uuid -> !online.contains(uuid));
        LAST_ANNOUNCEMENT_AT.keySet().removeIf(uuid -> !online.contains(uuid));
    }

    public static void clearPlayerCooldowns(UUID uuid) {
        LAST_ANNOUNCEMENT_AT.remove(uuid);
        INSIDE_KEYS.remove(uuid);
    }

    public static void cleanup() {
        INSIDE_KEYS.clear();
        LAST_ANNOUNCEMENT_AT.clear();
    }

    private static List<Location> collectCandidateLocations(MinecraftServer server, UUID uuid, Player playerData) {
        List<Location> result = new ArrayList<>();

        result.addAll(LocationBackends.forServer(server).loadPlayerLocations(uuid));

        // A null hidden list is treated as empty, so the contains checks below need no null guard.
        List<String> hidden = playerData.hidden != null ? playerData.hidden : List.of();
        LocationBackends.forServer(server).loadAllPublicExcludingMapped(uuid).forEach(entry -> {
            Location loc = entry.getValue();
            if (loc == null) {
                return;
            }
            // A public location with a null id can never be hidden, because the hidden list is
            // matched only against ids.
            if (loc.getId() != null && hidden.contains(loc.getId())) {
                return;
            }
            result.add(loc);
        });

        if (playerData.shared != null) {
            playerData.shared.stream()
                .filter(shared -> shared.location != null)
                .filter(shared -> shared.location.getId() == null || !hidden.contains(shared.location.getId()))
                .forEach(shared -> result.add(shared.location));
        }

        return result;
    }

    private static int effectiveArrivalDistance(Location location, ServerConfig config, Player playerData) {
        int locationDistance = location.getArrivalDistance();
        // A non-negative per-location distance, including 0, wins. A negative value defers to
        // EffectiveConfig, which receives both the server config and the player's data.
        if (locationDistance >= 0) {
            return locationDistance;
        }
        return EffectiveConfig.arrivalDistance(config, playerData);
    }

    private static String locationKey(Location l) {
        if (l.getId() != null && !l.getId().isBlank()) {
            return l.getId().toLowerCase(Locale.ROOT);
        }
        return (l.getName() + "|" + l.getDimension()).toLowerCase(Locale.ROOT);
    }

    private static boolean isCooldownElapsed(UUID playerUuid, String key, long nowMs, long cooldownMs) {
        // computeIfAbsent creates the player's timestamp map on first use. A key never announced
        // reads as 0, which passes any realistic cooldown.
        Map<String, Long> perPlayer = LAST_ANNOUNCEMENT_AT.computeIfAbsent(playerUuid, id -> new HashMap<>());
        long last = perPlayer.getOrDefault(key, 0L);
        return (nowMs - last) >= cooldownMs;
    }

    private static long effectiveCooldownMs(ServerConfig config, Player playerData) {
        // The cooldown seconds are resolved by EffectiveConfig from the server config and the
        // player's data, then clamped at zero and converted by secondsToMillis.
        int seconds = EffectiveConfig.announcementCooldown(config, playerData);
        return AnnouncementPresenter.secondsToMillis(seconds);
    }

    private static void rememberAnnouncement(UUID playerUuid, String key, long nowMs) {
        LAST_ANNOUNCEMENT_AT.computeIfAbsent(playerUuid, id -> new HashMap<>()).put(key, nowMs);
    }

    private static void sendAnnouncement(
        MinecraftServer server,
        ServerPlayer player,
        ServerConfig config,
        Player playerData,
        Location location
    ) {
        String mode = location.getAnnouncement();

        // Colour precedence is the location's own colour, then the player's colour through
        // colorOrDefault, then the server default.
        String locationColorName = location.getColor() != null
            ? location.getColor()
            : EffectiveConfig.colorOrDefault(playerData.locationColor, config.defaults.locationColor);
        String textColorName = EffectiveConfig.colorOrDefault(playerData.textColor, config.defaults.textColor);
        // The symbol follows the same precedence as the colour: the location's own symbol, then
        // the player's symbol resolved through colorOrDefault against the server default.
        String symbolName = location.getSymbol() != null
            ? location.getSymbol()
            : EffectiveConfig.colorOrDefault(playerData.symbol, config.defaults.symbol);

        AnnouncementPresenter.AnnouncementComponents parts = AnnouncementPresenter.build(
            location,
            locationColorName,
            textColorName,
            symbolName
        );

        // The raw mode is compared without normalizing. Anything other than actionbar or chat is
        // sent as a title.
        if (AnnouncementMode.ACTIONBAR.equals(mode)) {
            player.connection.send(new ClientboundSetActionBarTextPacket(parts.actionBar()));
            return;
        }

        if (AnnouncementMode.CHAT.equals(mode)) {
            player.sendSystemMessage(parts.chat());
            return;
        }

        // The timing packet goes first, setting a 10-tick fade in, 50-tick stay and 10-tick fade
        // out, and is followed by the title and subtitle text.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(parts.title()));
        player.connection.send(new ClientboundSetSubtitleTextPacket(parts.subtitle()));
    }
}
