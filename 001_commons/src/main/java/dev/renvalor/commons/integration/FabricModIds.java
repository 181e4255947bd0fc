package dev.renvalor.commons.integration;

/**
 * Fabric mod IDs used by renvalor-commons features.
 *
 * <p>These are remote runtime IDs, not Java classes. Consumer mods can depend on their own other ModID
 * namespaces for additional integrations without making renvalor-commons depend on them.
 */
public final class FabricModIds {
    /**
     * Cloth Config mod ID used to detect config-screen availability.
     */
    public static final String CLOTH_CONFIG = "cloth-config2";

    /**
     * ModMenu mod ID used to detect config-screen integration points.
     */
    public static final String MOD_MENU = "modmenu";

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private FabricModIds() {
    }
}
