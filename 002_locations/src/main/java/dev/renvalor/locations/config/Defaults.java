/*
 * World-wide settings whose field names match the keys ConfigSchemaMigrator writes into the
 * defaults object, such as maxBiomeDistance, announcementCooldown and locationColor.
 * EffectiveConfig reads these fields whenever a player has no override.
 */
package dev.renvalor.locations.config;

import java.util.ArrayList;
import java.util.List;

public class Defaults {
    public int deathRetention;
    public int respawnRetention;
    public int arrivalDistance;
    public int foundDistance;
    public int biomeDistance;
    public int maxBiomeDistance;
    public int trackFrequency;
    public int biomeFrequency;
    public int biomeSearchCooldown;
    public int maxWaypointsPerDimension;
    public int announcementCooldown;
    public String locationColor;
    public String mobColor;
    public String biomeColor;
    public String waypointColor;
    public String textColor;
    public String successColor;
    public String failureColor;
    public String accentColor;
    public String linkColor;
    public String headingColor;
    public String symbol;
    public String deathSymbol;
    public String respawnSymbol;
    public String distanceMode;
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> omitRandomColors = new ArrayList<>();
}
