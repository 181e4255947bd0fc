/*
 * Records death and respawn locations on the client itself, when connected to a remote server
 * whose handshake marks it as unmodded. They are saved to the active profile's local store. Deaths
 * are detected by an alive-to-dead change across client ticks, using the static wasClientDead flag
 * that the disconnect hook resets. Respawns are captured when a game message is recognised as a
 * spawn-point notice. Both paths build a Location through AutomaticLocationService, prune to the
 * configured retention, and write the deaths and respawns lists back together.
 */
package dev.renvalor.locations.automatic;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.guide.GuideOnDeathPrompt;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.config.AutomaticCaptureDefaults;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Client-side automatic capture for vanilla/unmodded Locations servers.
 */
public final class ClientAutomaticCapture {
    /**
     * Dead state from the previous checked tick; only a false-to-true change records a death, so
     * lying dead over many ticks records it once.
     */
    private static boolean wasClientDead;

    private ClientAutomaticCapture() {
    }

    public static void resetSessionState() {
        wasClientDead = false;
    }

    public static void onEndClientTick(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return;
        }
        // Only remote connections are handled here; an integrated singleplayer server returns
        // early.
        if (client.hasSingleplayerServer()) {
            return;
        }
        // Capture runs only after the handshake has classified the server as unmodded; a missing
        // coordinator or any other status returns early.
        if (LocationsHandshakeCoordinator.get() == null
                || LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.UNMODDED_SERVER) {
            return;
        }

        String profile = ProfileManager.activeProfile();
        // With no active profile there is nowhere to save, so nothing is recorded.
        if (profile == null) {
            return;
        }

        ClientConfig.Data config = ClientConfig.load();
        boolean isDead = client.player.isDeadOrDying();
        if (!wasClientDead && isDead) {
            recordDeath(client, profile, config);
        }
        // The flag is updated only when every earlier check passes; while any of them fails, it
        // keeps its last value.
        wasClientDead = isDead;
    }

    /**
     * Runs for every incoming game message; the same connection checks as the tick path come
     * before the message test.
     */
    public static void onSpawnPointSetMessage(Component message) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null) {
            return;
        }
        if (client.hasSingleplayerServer()) {
            return;
        }
        if (LocationsHandshakeCoordinator.get() == null
                || LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.UNMODDED_SERVER) {
            return;
        }
        if (!isSpawnPointSetMessage(message)) {
            return;
        }

        String profile = ProfileManager.activeProfile();
        if (profile == null) {
            return;
        }

        recordRespawn(client, profile, ClientConfig.load(), "spawn-point update");
    }

    public static void recordDeath(Minecraft client, String profile, ClientConfig.Data config) {
        if (client.player == null || client.level == null) {
            return;
        }
        // A retention of zero or less turns death capture off before anything is read from the
        // world.
        if (config.defaults.deathRetention <= 0) {
            return;
        }

        BlockPos position = client.player.blockPosition();
        // The biome is read at the block position; a biome without a registry key is stored as
        // "unknown".
        String biome = client.level.getBiome(position).unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unknown");
        String dimension = client.player.level().dimension().identifier().toString();
        LocalDateTime capturedAt = LocalDateTime.now();
        // Translated with the client's own language through I18n, using the same key and time
        // pattern as the server-side labels.
        String deathAlias = I18n.get(
                AutomaticLabels.DEATH_ALIAS_KEY,
                capturedAt.format(AutomaticLabels.DEATH_TIME)
        );

        Location deathLocation = AutomaticLocationService.newDeathLocation(
                position.getX(),
                position.getY(),
                position.getZ(),
                biome,
                dimension,
                config.defaults.deathSymbol,
                deathAlias
        );

        List<Location> deaths = AutomaticLocationService.prependAndPrune(
                ClientProfileLocationStore.loadDeaths(profile),
                deathLocation,
                config.defaults.deathRetention
        );
        // saveAutomatic writes both lists, so respawns are loaded and passed back unchanged
        // alongside the updated deaths.
        List<Location> respawns = ClientProfileLocationStore.loadRespawns(profile);
        ClientProfileLocationStore.saveAutomatic(profile, deaths, respawns);
        // The prompt is shown only after the save, and receives the just-created location.
        GuideOnDeathPrompt.afterClientDeath(client, deathLocation);
    }

    public static void recordRespawn(Minecraft client, String profile, ClientConfig.Data config, String reason) {
        if (client.player == null || client.level == null) {
            return;
        }
        if (config.defaults.respawnRetention <= 0) {
            return;
        }

        // The duplicate check uses block coordinates. The stored location gets the exact player
        // coordinates, which newRespawnLocation truncates only for its name and alias.
        BlockPos position = client.player.blockPosition();
        int x = position.getX();
        int y = position.getY();
        int z = position.getZ();
        // One load returns both lists; deaths are written back as loaded.
        ClientProfileLocationStore.Data profileData = ClientProfileLocationStore.loadData(profile);
        // A repeated spawn-point message near an already stored respawn adds nothing.
        if (AutomaticLocationService.hasNearbyCoordinates(profileData.respawns, x, y, z,
                AutomaticCaptureDefaults.RESPAWN_DISTANCE_THRESHOLD)) {
            return;
        }

        String biome = client.level.getBiome(position).unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unknown");
        String dimension = client.player.level().dimension().identifier().toString();
        Location respawnLocation = AutomaticLocationService.newRespawnLocation(
                client.player.getX(),
                client.player.getY(),
                client.player.getZ(),
                biome,
                dimension,
                Format.formatDimensionName(dimension),
                config.defaults.respawnSymbol
        );

        List<Location> respawns = AutomaticLocationService.prependAndPrune(
                profileData.respawns,
                respawnLocation,
                config.defaults.respawnRetention
        );
        ClientProfileLocationStore.saveAutomatic(profile, profileData.deaths, respawns);
    }

    /**
     * Recognises a spawn-point notice first by the vanilla bed and respawn-anchor translation
     * keys. Failing that, it searches the flattened text case-insensitively, e.g. a literal
     * "Respawn point set" message.
     */
    static boolean isSpawnPointSetMessage(Component message) {
        if (message == null) {
            return false;
        }

        if (message.getContents() instanceof TranslatableContents translatableContents) {
            String key = translatableContents.getKey();
            if ("block.minecraft.set_spawn".equals(key)
                    || "block.minecraft.respawn_anchor.set_spawn".equals(key)) {
                return true;
            }
        }

        // getString flattens the component to its displayed text, which catches notices sent as
        // plain text rather than as a translation.
        String raw = message.getString();
        if (raw == null) {
            return false;
        }

        String lower = raw.toLowerCase(Locale.ROOT);
        return lower.contains("respawn point set") || lower.contains("spawn point set");
    }
}
