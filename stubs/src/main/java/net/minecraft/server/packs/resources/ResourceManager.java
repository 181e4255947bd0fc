// Stand-in for Minecraft's ResourceManager (not served by any registry here): the server's data,
// which here is the built-in data pack on the class path (data/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    ResourceManager CLASS_PATH = id -> {
        URL url = ResourceManager.class.getClassLoader().getResource("data/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    };

    Optional<Resource> getResource(Identifier id);
}
