// Stand-in for Fabric Loader (not served by any registry here): reads every fabric.mod.json on
// the class path; the host sets the config folder of the side that is running.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private Path configDir = Path.of("config");

    private FabricLoaderImpl() {
        try {
            // Only fabric.mod.json files on the class path count; the real loader also scans the
            // mods folder and adds built-in mods such as minecraft and java.
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream input = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                    // A repeated id silently replaces the earlier entry, where the real loader
                    // refuses to start on duplicate mods.
                    mods.put(mod.get("id").getAsString(), mod);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** The fabric.mod.json of every loaded mod, by id. */
    public Map<String, JsonObject> mods() {
        return mods;
    }

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject mod = mods.get(id);
        if (mod == null) {
            return Optional.empty();
        }
        ContactInformation contact = key -> Optional.ofNullable(mod.getAsJsonObject("contact"))
                .filter(contacts -> contacts.has(key))
                .map(contacts -> contacts.get(key).getAsString());
        ModMetadata metadata = new ModMetadata() {
            @Override
            public net.fabricmc.loader.api.Version getVersion() {
                return () -> mod.get("version").getAsString();
            }

            @Override
            public ContactInformation getContact() {
                return contact;
            }
        };
        return Optional.of(() -> metadata);
    }
}
