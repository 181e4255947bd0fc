package dev.renvalor.locations;

/** Compile-time switch for development builds. */
public final class DevBuild {
    /**
     * Compile-time constant: reading classes inline it, so rebuild them after changing it.
     */
    public static final boolean ENABLED = false;

    private DevBuild() {
    }
}
