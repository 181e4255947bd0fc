// Stand-in for Fabric Loader's FabricLoader (not served by any registry here): the loaded mods and
// the config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    boolean isModLoaded(String id);
}
