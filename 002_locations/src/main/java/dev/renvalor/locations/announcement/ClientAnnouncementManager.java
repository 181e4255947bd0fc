/*
 * Runs arrival announcements on the client when connected to a remote server that the handshake
 * reports as unmodded. On each tick it loads the active profile's locally stored locations and
 * keeps those in the player's dimension whose arrival column contains the player. Among locations
 * not already occupied on the previous tick, it announces the one horizontally nearest if that
 * location's cooldown has passed. Two static collections persist across ticks: the set of occupied
 * location keys, which tick replaces at its end, and the last-announcement time for each key.
 */
package dev.renvalor.locations.announcement;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Evaluates local-player containment for arrival announcements.
 */
public final class ClientAnnouncementManager {
    /**
     * Holds the keys occupied at the end of the previous tick. A location can only be announced
     * while its key is absent here, so standing inside a location never repeats its announcement.
     */
    private static final Set<String> INSIDE_KEYS = new HashSet<>();
    /**
     * Maps each location key to the wall-clock milliseconds of its last announcement. Entries are
     * removed only by clearCooldowns or cleanup.
     */
    private static final Map<String, Long> LAST_ANNOUNCEMENT_AT = new HashMap<>();

    private ClientAnnouncementManager() {
    }

    public static void tick(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return;
        }

        if (client.hasSingleplayerServer()) {
            return;
        }

        // Containment is evaluated locally only for a remote server whose handshake status is
        // UNMODDED_SERVER. Every other status, like singleplayer, returns before any state
        // changes.
        if (LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.UNMODDED_SERVER) {
            return;
        }

        String profile = ProfileManager.activeProfile();
        if (profile == null) {
            // Clearing here means that when a profile becomes active again, every location the
            // player already stands in counts as newly entered.
            INSIDE_KEYS.clear();
            return;
        }

        ClientConfig.Data config = ClientConfig.load();
        if (!config.receiveAnnouncements) {
            // Turning announcements off also forgets the occupied set, so turning them back on can
            // announce the location the player is currently in.
            INSIDE_KEYS.clear();
            return;
        }

        long now = System.currentTimeMillis();
        Set<String> currentInside = new HashSet<>();
        Location selectedCandidate = null;
        double bestDistance = Double.MAX_VALUE;

        String playerDim = client.player.level().dimension().identifier().toString();

        for (Location location : ClientProfileLocationStore.load(profile)) {
            if (location == null || !AnnouncementMode.isEnabled(location.getAnnouncement())) {
                continue;
            }
            if (!playerDim.equals(location.getDimension())) {
                continue;
            }

            // A negative per-location distance means the config default applies: -1 falls back to
            // the default, while 0 is used as given.
            int arrivalDistance = location.getArrivalDistance() >= 0
                ? location.getArrivalDistance()
                : config.defaults.arrivalDistance;

            LocationData data = new LocationData(location);
            boolean inside = data.isInsideArrivalColumn(client.player.blockPosition(), arrivalDistance);
            if (!inside) {
                continue;
            }

            String key = locationKey(location);
            currentInside.add(key);

            // Only locations entered this tick compete. The comparison is strict, so on equal
            // distance the location that appears earlier in the store wins.
            if (!INSIDE_KEYS.contains(key)) {
                double horizontalDistance = data.getHorizontalDistanceFrom(client.player.blockPosition());
                if (horizontalDistance < bestDistance) {
                    bestDistance = horizontalDistance;
                    selectedCandidate = location;
                }
            }
        }

        // The configured cooldown is in seconds: 30 becomes 30000 ms, and a negative value becomes
        // 0, which lets every entry announce.
        long cooldownMs = AnnouncementPresenter.secondsToMillis(config.defaults.announcementCooldown);

        // Only the chosen candidate's cooldown is checked. If it is still cooling down, nothing is
        // announced, and because its key and those of the other newly entered locations are still
        // stored as occupied below, none of them will be announced while the player stays inside.
        if (selectedCandidate != null && isCooldownElapsed(locationKey(selectedCandidate), now, cooldownMs)) {
            sendAnnouncement(client, config, selectedCandidate);
            LAST_ANNOUNCEMENT_AT.put(locationKey(selectedCandidate), now);
        }

        // The set is replaced rather than added to, so leaving a location drops its key and
        // re-entering later is treated as a new arrival.
        INSIDE_KEYS.clear();
        INSIDE_KEYS.addAll(currentInside);
    }

    public static void clearCooldowns() {
        LAST_ANNOUNCEMENT_AT.clear();
    }

    public static void cleanup() {
        INSIDE_KEYS.clear();
        LAST_ANNOUNCEMENT_AT.clear();
    }

    private static boolean isCooldownElapsed(String key, long nowMs, long cooldownMs) {
        // A key that was never announced defaults to 0, so the elapsed time equals the current
        // epoch millis and passes any realistic cooldown.
        long last = LAST_ANNOUNCEMENT_AT.getOrDefault(key, 0L);
        return (nowMs - last) >= cooldownMs;
    }

    private static String locationKey(Location l) {
        // The key is the lowercased id when one is present. Otherwise it is name and dimension
        // joined by a pipe, so "Spawn" in "minecraft:overworld" becomes
        // "spawn|minecraft:overworld".
        if (l.getId() != null && !l.getId().isBlank()) {
            return l.getId().toLowerCase(Locale.ROOT);
        }
        return (l.getName() + "|" + l.getDimension()).toLowerCase(Locale.ROOT);
    }

    private static void sendAnnouncement(Minecraft client, ClientConfig.Data config, Location location) {
        String mode = location.getAnnouncement();
        // The location's own colour and symbol take precedence when non-null. The text colour
        // always comes from the config defaults.
        String locationColorName = location.getColor() != null ? location.getColor() : config.defaults.locationColor;
        String symbolName = location.getSymbol() != null ? location.getSymbol() : config.defaults.symbol;

        AnnouncementPresenter.AnnouncementComponents parts = AnnouncementPresenter.build(
            location,
            locationColorName,
            config.defaults.textColor,
            symbolName
        );

        // The raw mode string is compared without normalizing. Any mode other than actionbar or
        // chat reaches the title branch.
        if (AnnouncementMode.ACTIONBAR.equals(mode)) {
            client.gui.hud.setOverlayMessage(parts.actionBar(), false);
            return;
        }

        if (AnnouncementMode.CHAT.equals(mode)) {
            client.player.sendSystemMessage(parts.chat());
            return;
        }

        // Sets the title to fade in over 10 ticks, stay for 50 and fade out over 10, before the
        // title and subtitle text are applied.
        client.gui.hud.setTimes(10, 50, 10);
        client.gui.hud.setTitle(parts.title());
        client.gui.hud.setSubtitle(parts.subtitle());
    }
}
