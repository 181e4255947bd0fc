/*
 * Per-player permission entry read from the JSON "UUID" field. Every flag is false unless the
 * entry sets it, and the strings start empty rather than null.
 */
package dev.renvalor.locations.config;

import com.google.gson.annotations.SerializedName;

public class PlayerConfig {
    @SerializedName("UUID")
    public String uuid = "";

    public String name = "";

    public boolean allowAdmin = false;
    public boolean allowGuiding = false;
    public boolean allowBiomes = false;
    public boolean allowPublic = false;
    public boolean allowSharing = false;
    public boolean allowTeleport = false;
    public boolean allowTracking = false;
}
