/*
 * Plain data holder for one saved location: position, dimension, biome, visibility, display
 * options and an announcement mode. Gson reads and writes it through its fields.
 */
package dev.renvalor.locations.data;

import dev.renvalor.locations.announcement.AnnouncementMode;

import java.util.UUID;

public class Location {
    
    // Stable per-location identifier.
    private String id;

    private String name;

    // Optional custom label.
    private String alias;

    private double x;
    private double y;
    private double z;
    private String biome;

    private String dimension;
    private boolean isPublic;
    private String description;
    private String color;
    private String symbol;
    private int version;
    /**
     * Stays -1 until set; no range is enforced here.
     */
    private int arrivalDistance = -1;
    /**
     * Stored as given. The getters pass it through AnnouncementMode.normalize on every read and
     * the setter normalizes on write, so a raw value read from JSON is normalized only when it is
     * read.
     */
    private String announcement = "none";

    // Creation time in UNIX ms.
    private long createdAt;

    /**
     * Used when Gson builds a Location: id stays null, createdAt 0, version 0 and description
     * null. For this reason the loaders backfill ids and createdAt, and getDescription maps a null
     * description to an empty string.
     */
    public Location() {
    }

    /**
     * A new location gets version 1, an empty description, the current time and a random UUID id.
     * alias, color and symbol stay null, and arrivalDistance stays -1.
     */
    public Location(String name, double x, double y, double z, String biome, String dimension, boolean isPublic) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.biome = biome;
        this.dimension = dimension;
        this.isPublic = isPublic;
        this.description = "";
        this.version = 1;
        this.createdAt = System.currentTimeMillis();
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public String getBiome() {
        return biome;
    }

    public String getDimension() {
        return dimension;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getColor() {
        return color;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getVersion() {
        return version;
    }

    public int getArrivalDistance() {
        return arrivalDistance;
    }

    public boolean isAnnouncement() {
        return AnnouncementMode.isEnabled(announcement);
    }

    public String getAnnouncement() {
        return AnnouncementMode.normalize(announcement);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setPublic(boolean value) {
        isPublic = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setArrivalDistance(int value) {
        this.arrivalDistance = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setColor(String value) {
        this.color = value;
    }

    public void setSymbol(String value) {
        this.symbol = value;
    }

    public void setAnnouncement(String mode) {
        announcement = AnnouncementMode.normalize(mode);
    }

    public void setCreatedAt(long value) {
        this.createdAt = value;
    }
}
