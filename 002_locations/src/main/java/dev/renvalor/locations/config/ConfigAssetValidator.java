package dev.renvalor.locations.config;

/**
 * Headless entry point that validates the bundled config defaults.
 */
public final class ConfigAssetValidator {
    private ConfigAssetValidator() { }

    /**
     * Arguments are ignored. Any missing or malformed bundled default throws out of main, which
     * ends the run with a nonzero exit status.
     */
    public static void main(String[] args) {
        ConfigJsonSupport.validateBundledDefaults();
    }
}
