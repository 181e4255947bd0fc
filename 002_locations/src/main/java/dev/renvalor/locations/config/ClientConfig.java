/*
 * Keeps the client's settings in a JSON store built once at class load. Keys missing from the user
 * file are filled from the bundled client defaults, and the store is given the schema preprocessor
 * and ConfigNormalization.normalizeClient. load returns the store's current data and reload
 * re-reads it. save runs normalisation again before writing, and it logs runtime failures instead
 * of throwing them.
 */
package dev.renvalor.locations.config;

import dev.renvalor.commons.config.JsonConfigStore;
import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.utils.Logging;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ClientConfig {
    private static final Logger LOG = Logging.clientBootstrap();
    private static final JsonConfigStore<Data> STORE = JsonConfigStore.builder(Data.class)
        .configPath(ClientConfig::configFile)
        .defaultSupplier(() -> ConfigJsonSupport.loadDefaultsAs(ConfigJsonSupport.CLIENT_DEFAULTS_RESOURCE, Data.class))
        .defaultsResourcePath(ConfigJsonSupport.CLIENT_DEFAULTS_RESOURCE)
        .mergeMissingFromDefaults(true)
        .preprocessor(ConfigSchemaMigrator::preprocess)
        .normalizer(ConfigNormalization::normalizeClient)
        .errorHandler((message, error) ->
            LOG.error("{}: {}", message, error != null ? error.getMessage() : "unknown"))
        .build();

    static {
        // Running this in the static initialiser makes a missing or malformed bundled client
        // defaults file throw during class initialisation, before any load or save can happen.
        ConfigJsonSupport.validateClientDefaultsAsset();
    }

    private ClientConfig() { }

    /**
     * These fields mirror the top-level keys of the client defaults JSON.
     * validateClientDefaultsAsset requires version, debug, playerDebug, defaults, guideOnDeath and
     * receiveAnnouncements to be present in that asset.
     */
    public static final class Data {
        public int version;
        public boolean debug;
        public boolean playerDebug;
        public Defaults defaults = new Defaults();
        public boolean guideOnDeath = true;
        public boolean receiveAnnouncements = true;
        public String activeProfile;
        public Death death;
    }

    public static final class Death {
        public double x;
        public double y;
        public double z;
        public String dimension;
        public long timestamp;
    }

    public static Data load() {
        return STORE.get();
    }

    public static void save(Data data) {
        try {
            // normalizeClient changes the data in place and throws IllegalStateException for null
            // data, null defaults or invalid required defaults. That exception is a
            // RuntimeException, so it is logged below and nothing is written.
            STORE.save(ConfigNormalization.normalizeClient(data).data());
        } catch (RuntimeException exception) {
            LOG.error("Failed to save client config: {}", exception.getMessage());
        }
    }

    public static void reload() {
        STORE.reload();
    }

    public static Path configFilePath() {
        return configFile();
    }

    /**
     * Resolves to <config dir>/dev.renvalor.locations/client.json, apart from the config.json that
     * Storage names for a server config in the same folder.
     */
    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir()
            .resolve("dev.renvalor.locations")
            .resolve("client.json");
    }
}
