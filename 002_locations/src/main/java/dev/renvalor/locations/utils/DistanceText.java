/*
 * Turns the offset between two block positions into a distance-and-direction message in one of
 * three modes: a bare straight-line distance, a distance with a compass point, or a distance
 * relative to where the player faces. Two parallel paths produce the same wording. format and its
 * helpers build translatable components that the receiving client resolves. formatPlain and its
 * Plain helpers resolve every key on the server through ModTranslations, with an English fallback
 * pattern, and return one string. formatForPlayer picks between the two paths, and both paths
 * normalize the mode before branching on it.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.util.StringOptionSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Helpers for formatting distance/direction text.
 */
public final class DistanceText {

    /**
     * Mode names that callers compare against after normalizing, as format and formatPlain do.
     */
    public static final String COMPASS = "compass";
    public static final String RELATIVE = "relative";
    public static final String SIMPLE = "simple";

    /**
     * modes(), isValidMode and both normalizers delegate to this single instance, so they all
     * accept the same names.
     */
    private static final StringOptionSet MODES = StringOptionSet.of(COMPASS, COMPASS, RELATIVE, SIMPLE);

    private DistanceText() {
    }

    public static List<String> modes() {
        return MODES.values();
    }

    public static boolean isValidMode(String value) {
        return MODES.isValid(value);
    }

    /**
     * Used by format and formatPlain, so every mode string goes through the option set's default
     * handling before the mode checks.
     */
    public static String normalizeMode(String value) {
        return MODES.normalizeOrDefault(value);
    }

    /**
     * Delegates to normalizeOrNull, unlike normalizeMode, which goes through normalizeOrDefault.
     */
    public static String normalizeOverrideMode(String value) {
        return MODES.normalizeOrNull(value);
    }

    /**
     * Missing positions give the zero message. In simple mode the result is one total distance,
     * except that a purely vertical offset reads as above or below. Otherwise a horizontal part
     * and a vertical part are each built only when non-zero, and they are joined with the "and"
     * key when both exist.
     */
    public static MutableComponent format(
            String mode,
            BlockPos from,
            BlockPos to,
            float playerYawDegrees
    ) {
        if (from == null || to == null) {
            return Component.translatable("locations.distance.zero");
        }

        // The offset is to minus from, so a positive dy means the target is above the start.
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();

        // Each term is widened to double before multiplying, so large differences cannot overflow
        // int, and the root is then truncated. dx=1, dz=1 gives sqrt(2)≈1.41, reported as 1; dx=3,
        // dy=0, dz=4 gives 5.
        int horizontalDistance = (int) Math.sqrt((double) dx * dx + (double) dz * dz);
        int totalDistance = (int) Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);

        String normalized = normalizeMode(mode);

        if (SIMPLE.equals(normalized)) {
            // horizontalDistance is 0 only when dx and dz are both 0, because any non-zero axis
            // contributes at least 1. For example, dy=-7 with no horizontal offset reads as 7
            // blocks below instead of 7 blocks.
            if (horizontalDistance == 0 && dy != 0) {
                return Component.translatable(dy > 0
                        ? "locations.distance.above"
                        : "locations.distance.below", Math.abs(dy));
            }
            return Component.translatable("locations.distance.simple", totalDistance);
        }

        MutableComponent horizontal = null;
        // Every normalized mode other than compass takes the yaw-relative branch here.
        if (horizontalDistance > 0) {
            horizontal = COMPASS.equals(normalized)
                    ? formatCompass(horizontalDistance, dx, dz)
                    : formatRelative(horizontalDistance, dx, dz, playerYawDegrees);
        }

        MutableComponent vertical = null;
        if (dy != 0) {
            vertical = Component.translatable(dy > 0
                    ? "locations.distance.above"
                    : "locations.distance.below", Math.abs(dy));
        }

        // Reached when from and to are the same block.
        if (horizontal == null && vertical == null) {
            return Component.translatable("locations.distance.zero");
        }

        if (horizontal == null) {
            return vertical;
        }
        if (vertical == null) {
            return horizontal;
        }

        return Component.translatable("locations.distance.and", horizontal, vertical);
    }

    /**
     * Formats a distance message for a specific player.
     *
     * <p>On dedicated servers the message is rendered as plain text using the player's
     * selected language (from {@code client_information}) instead of translation keys.
     */
    public static MutableComponent formatForPlayer(
            MinecraftServer server,
            ServerPlayer player,
            String mode,
            BlockPos from,
            BlockPos to,
            float playerYawDegrees
    ) {
        // Integrated servers, and calls without a server or player, keep translatable components,
        // which the client resolves itself.
        if (server == null || player == null || !server.isDedicatedServer()) {
            return format(mode, from, to, playerYawDegrees);
        }

        // The language code comes from the client information the player sent, and formatPlain
        // uses it to pick the translation.
        String languageCode = player.clientInformation().language();
        String plain = formatPlain(server.getResourceManager(), languageCode, mode, from, to, playerYawDegrees);
        return Component.literal(plain);
    }

    /**
     * Plain-text twin of format, with the same branches and arithmetic. Every key goes through
     * translate with an English fallback pattern, and the pieces are nested as already-resolved
     * strings instead of components. A change to one branch needs the matching change in the other
     * to keep both outputs alike.
     */
    static String formatPlain(
            ResourceManager resourceManager,
            String languageCode,
            String mode,
            BlockPos from,
            BlockPos to,
            float playerYawDegrees
    ) {
        if (from == null || to == null) {
            return translate(resourceManager, languageCode, "locations.distance.zero", "0 blocks");
        }

        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();

        int horizontalDistance = (int) Math.sqrt((double) dx * dx + (double) dz * dz);
        int totalDistance = (int) Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);

        String normalized = normalizeMode(mode);

        if (SIMPLE.equals(normalized)) {
            if (horizontalDistance == 0 && dy != 0) {
                String key = dy > 0 ? "locations.distance.above" : "locations.distance.below";
                return translate(resourceManager, languageCode, key,
                        dy > 0 ? "%s blocks above" : "%s blocks below", Math.abs(dy));
            }
            return translate(resourceManager, languageCode, "locations.distance.simple", "%s blocks", totalDistance);
        }

        String horizontal = null;
        if (horizontalDistance > 0) {
            horizontal = COMPASS.equals(normalized)
                    ? formatCompassPlain(resourceManager, languageCode, horizontalDistance, dx, dz)
                    : formatRelativePlain(resourceManager, languageCode, horizontalDistance, dx, dz, playerYawDegrees);
        }

        String vertical = null;
        if (dy != 0) {
            String key = dy > 0 ? "locations.distance.above" : "locations.distance.below";
            vertical = translate(resourceManager, languageCode, key,
                    dy > 0 ? "%s blocks above" : "%s blocks below", Math.abs(dy));
        }

        if (horizontal == null && vertical == null) {
            return translate(resourceManager, languageCode, "locations.distance.zero", "0 blocks");
        }

        if (horizontal == null) {
            return vertical;
        }
        if (vertical == null) {
            return horizontal;
        }

        return translate(resourceManager, languageCode, "locations.distance.and", "%s and %s",
                horizontal, vertical);
    }

    /**
     * The only route to ModTranslations.format. The fallback pattern is English text whose %s
     * placeholders line up with args, e.g. "%s blocks to the %s" with 12 and a direction name.
     */
    private static String translate(
            ResourceManager resourceManager,
            String languageCode,
            String key,
            String fallbackPattern,
            Object... args
    ) {
        return ModTranslations.format(resourceManager, languageCode, key, fallbackPattern, args);
    }

    private static String formatCompassPlain(
            ResourceManager resourceManager,
            String languageCode,
            int horizontalDistance,
            int dx,
            int dz
    ) {
        // The direction is resolved first and then inserted as a plain string argument into the
        // outer pattern.
        String direction = compassDirectionPlain(resourceManager, languageCode, dx, dz);
        return translate(resourceManager, languageCode, "locations.distance.compass",
                "%s blocks to the %s", horizontalDistance, direction);
    }

    private static String formatRelativePlain(
            ResourceManager resourceManager,
            String languageCode,
            int horizontalDistance,
            int dx,
            int dz,
            float playerYawDegrees
    ) {
        String direction = relativeDirectionPlain(resourceManager, languageCode, dx, dz, playerYawDegrees);
        return translate(resourceManager, languageCode, "locations.distance.relative",
                "%s blocks %s", horizontalDistance, direction);
    }

    private static String compassDirectionPlain(
            ResourceManager resourceManager,
            String languageCode,
            int dx,
            int dz
    ) {
        // atan2(dz, dx) gives the angle from +X toward +Z. Negative angles are shifted into 0–360
        // so the sector math works on a single range.
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        if (angle < 0) {
            angle += 360;
        }

        // Adding 22.5 centres each 45° sector on its direction. dx=0, dz=10 gives 90°,
        // (90+22.5)/45=2.5, floor 2, south. 350° gives 372.5/45≈8.3, floor 8, and % 8 wraps it to
        // 0, east. The sector order must match compassDirectionPlainFallback and compassDirection.
        int sector = (int) Math.floor((angle + 22.5) / 45) % 8;
        String key = switch (sector) {
            case 0 -> "locations.distance.compass.east";
            case 1 -> "locations.distance.compass.south_east";
            case 2 -> "locations.distance.compass.south";
            case 3 -> "locations.distance.compass.south_west";
            case 4 -> "locations.distance.compass.west";
            case 5 -> "locations.distance.compass.north_west";
            case 6 -> "locations.distance.compass.north";
            default -> "locations.distance.compass.north_east";
        };

        // Direction keys take no arguments, so the fallback is the bare English name.
        return translate(resourceManager, languageCode, key, compassDirectionPlainFallback(sector));
    }

    private static String relativeDirectionPlain(
            ResourceManager resourceManager,
            String languageCode,
            int dx,
            int dz,
            float playerYawDegrees
    ) {
        // Forward is the unit vector the yaw points along in X/Z, and right is forward turned a
        // quarter turn. At yaw 0, forward is (0, 1) and right is (-1, 0).
        double yawRad = Math.toRadians(playerYawDegrees);
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double rightX = -forwardZ;
        double rightZ = forwardX;
        // Dot products project the offset onto both axes. At yaw 0 with dx=-5, dz=0, forward is 0
        // and right is 5, giving "to the right".
        double forwardComponent = dx * forwardX + dz * forwardZ;
        double rightComponent = dx * rightX + dz * rightZ;

        String key;
        // The larger projection wins, and a tie goes to ahead/behind. A component of exactly zero
        // counts as non-negative.
        if (Math.abs(forwardComponent) >= Math.abs(rightComponent)) {
            key = forwardComponent >= 0 ? "locations.distance.relative.straight_ahead" : "locations.distance.relative.behind";
        } else {
            key = rightComponent >= 0 ? "locations.distance.relative.right" : "locations.distance.relative.left";
        }

        return translate(resourceManager, languageCode, key, relativeDirectionPlainFallback(key));
    }

    private static String compassDirectionPlainFallback(int sector) {
        return switch (sector) {
            case 0 -> "East";
            case 1 -> "South-East";
            case 2 -> "South";
            case 3 -> "South-West";
            case 4 -> "West";
            case 5 -> "North-West";
            case 6 -> "North";
            default -> "North-East";
        };
    }

    /**
     * Matches the exact key strings chosen in relativeDirectionPlain. Any other key, the left key
     * included, falls to the default.
     */
    private static String relativeDirectionPlainFallback(String key) {
        return switch (key) {
            case "locations.distance.relative.straight_ahead" -> "straight ahead";
            case "locations.distance.relative.behind" -> "behind";
            case "locations.distance.relative.right" -> "to the right";
            default -> "to the left";
        };
    }

    private static MutableComponent formatCompass(int horizontalDistance, int dx, int dz) {
        return Component.translatable("locations.distance.compass", horizontalDistance, compassDirection(dx, dz));
    }

    private static MutableComponent formatRelative(int horizontalDistance, int dx, int dz, float playerYawDegrees) {
        return Component.translatable("locations.distance.relative", horizontalDistance, relativeDirection(dx, dz, playerYawDegrees));
    }

    /**
     * Same sector arithmetic and key order as compassDirectionPlain, but returned as a
     * translatable component instead of a resolved string.
     */
    private static MutableComponent compassDirection(int dx, int dz) {
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        if (angle < 0) {
            angle += 360;
        }

        int sector = (int) Math.floor((angle + 22.5) / 45) % 8;
        String key = switch (sector) {
            case 0 -> "locations.distance.compass.east";
            case 1 -> "locations.distance.compass.south_east";
            case 2 -> "locations.distance.compass.south";
            case 3 -> "locations.distance.compass.south_west";
            case 4 -> "locations.distance.compass.west";
            case 5 -> "locations.distance.compass.north_west";
            case 6 -> "locations.distance.compass.north";
            default -> "locations.distance.compass.north_east";
        };
        return Component.translatable(key);
    }

    /**
     * Same projection and tie rule as relativeDirectionPlain, so the two must be changed together.
     */
    private static MutableComponent relativeDirection(int dx, int dz, float playerYawDegrees) {
        double yawRad = Math.toRadians(playerYawDegrees);
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double forwardComponent = dx * forwardX + dz * forwardZ;
        double rightComponent = dx * rightX + dz * rightZ;

        String key;
        if (Math.abs(forwardComponent) >= Math.abs(rightComponent)) {
            key = forwardComponent >= 0 ? "locations.distance.relative.straight_ahead" : "locations.distance.relative.behind";
        } else {
            key = rightComponent >= 0 ? "locations.distance.relative.right" : "locations.distance.relative.left";
        }
        return Component.translatable(key);
    }
}
