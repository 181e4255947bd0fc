package dev.renvalor.commons.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection-based detector for optional/remote Fabric mods.
 *
 * <p>Use this only for optional runtime integrations. Required Fabric mods should be modeled as normal
 * consumer mod dependencies instead.</p>
 */
public final class OptionalModDetector {
    private static final String FABRIC_LOADER_CLASS = "net.fabricmc.loader.api.FabricLoader";

    private OptionalModDetector() {
    }

    /**
     * Returns whether a Fabric Loader mod ID is currently loaded.
     *
     * @param modId Fabric mod ID to check
     */
    public static boolean isModLoaded(String modId) {
        // Null or blank IDs return false without touching the loader.
        if (modId == null || modId.isBlank()) {
            return false;
        }
        try {
            // The loader is looked up by name, so this class links and runs without Fabric Loader
            // present; a missing loader yields false.
            Class<?> loaderClass = Class.forName(FABRIC_LOADER_CLASS);
            Method getInstance = loaderClass.getMethod("getInstance");
            Object loader = getInstance.invoke(null);
            Method isModLoaded = loaderClass.getMethod("isModLoaded", String.class);
            Object result = isModLoaded.invoke(loader, modId);
            // A null or non-Boolean result counts as not loaded.
            return result instanceof Boolean loaded && loaded;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                 | InvocationTargetException ignored) {
            return false;
        }
    }
}
