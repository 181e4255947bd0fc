/*
 * Removes a player's records from the server config and the share data, either together with
 * deleting their data file or after that file is already gone. Both paths go through
 * removePlayerRecords, which strips matching player entries, migration requests, ignored orphans
 * and shares. It saves the share data itself but saves the config only when asked to.
 */
package dev.renvalor.locations.command.admin;

import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.ShareData;
import dev.renvalor.locations.data.Storage;

import net.minecraft.server.MinecraftServer;

final class AdminPlayerData {
    private AdminPlayerData() {
    }

    static boolean purgePlayer(MinecraftServer server, ServerConfig config, String uuid) {
        boolean deletedFile = Storage.deletePlayerData(server, uuid);
        // Passes saveConfig as false so the config is saved once below, covering both the file
        // deletion and the record changes.
        boolean recordsChanged = removePlayerRecords(server, config, uuid, false);
        if (deletedFile || recordsChanged) {
            ServerConfig.save(server, config);
        }
        return deletedFile || recordsChanged;
    }

    static void syncRecordsAfterFileDelete(MinecraftServer server, ServerConfig config, String uuid) {
        if (removePlayerRecords(server, config, uuid, true)) {
            ServerConfig.save(server, config);
        }
    }

    private static boolean removePlayerRecords(MinecraftServer server, ServerConfig config, String uuid, boolean saveConfig) {
        // A null or blank uuid changes nothing, not even the share data.
        if (uuid == null || uuid.isBlank()) {
            return false;
        }
        boolean configChanged = false;
        if (config.players != null) {
            configChanged |= config.players.removeIf(player -> uuid.equals(player.uuid));
        }
        if (config.migrations != null) {
            configChanged |= config.migrations.removeIf(request -> uuid.equals(request.uuid));
        }
        if (config.ignoredOrphans != null) {
            configChanged |= config.ignoredOrphans.removeIf(uuid::equals);
        }

        ShareData shareData = ShareData.load(server);
        int before = shareData.shares.size();
        // A share is removed whether the player owns it or received it.
        shareData.shares.removeIf(share -> uuid.equals(share.ownerUuid) || uuid.equals(share.receiverUuid));
        // Shares are saved separately whenever any was removed. That change does not show up in
        // the return value, which reports config edits only.
        if (shareData.shares.size() != before) {
            ShareData.save(server, shareData);
        }
        if (configChanged && saveConfig) {
            ServerConfig.save(server, config);
        }
        return configChanged;
    }
}
