/*
 * Builds the chat components that list and describe saved locations, for both server-side commands
 * and client-only commands. Context differences such as color merging, link visibility and command
 * targets are captured by LocationDisplayConfig, whose forServer variant merges per-location,
 * per-player and server defaults while forClient reads only client defaults. Every locationEntry
 * overload funnels into the six-argument version, which renders one indented line ending in a
 * clickable show link; buildLocationDetailMessage and buildAutomaticDetailMessage render
 * multi-line detail views. The section senders sort entries by name without regard to case and
 * send a heading followed by one message per entry. All members are static and no state is shared
 * between calls.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.commons.chat.Symbol;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.PlayerGrantResolver;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationLabels;
import dev.renvalor.locations.utils.PlayerUtil;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless holder of static builders; each call derives its colors and targets from the arguments
 * it is given.
 */
public final class LocationPresenter {
    /**
     * Private constructor so the class is used only through its static methods.
     */
    private LocationPresenter() {}

    // ── Unified location entry ────────────────────────────────────────────────

    /** Server own/hidden entry — config and effective config derived from ServerConfig + Player. */
    public static Component locationEntry(Location location, ServerConfig serverConfig,
            @Nullable Player playerData, boolean showDimension) {
        // Passes null as owner name so no inline owner label is appended, and null as UUID to
        // forServer, which makes allowSharing fall back to the server-wide flag (sharing does not
        // affect list entries anyway).
        return locationEntry(location, null,
                LocationDisplayConfig.forServer(serverConfig, playerData, null), showDimension);
    }

    /** Server public/shared entry — owner name shown inline. */
    public static Component locationEntry(Location location, @Nullable String ownerName,
            ServerConfig serverConfig, @Nullable Player playerData, boolean showDimension) {
        // Same as the own/hidden variant but keeps ownerName, so the entry gets a trailing "
        // (owner)" label; no show-target or display-name override.
        return locationEntry(location, ownerName,
                LocationDisplayConfig.forServer(serverConfig, playerData, null),
                showDimension, null, null);
    }

    /**
     * Full server overload; a blank showTargetOverride is ignored by the core method, so callers
     * may pass an empty string to mean the default target.
     */
    public static Component locationEntry(Location location, @Nullable String ownerName,
            ServerConfig serverConfig, @Nullable Player playerData, boolean showDimension,
            @Nullable String showTargetOverride, @Nullable String displayNameOverride) {
        return locationEntry(location, ownerName,
                LocationDisplayConfig.forServer(serverConfig, playerData, null),
                showDimension, showTargetOverride, displayNameOverride);
    }

    /** Client entry — owner name never shown. */
    public static Component locationEntry(Location location, ClientConfig.Data clientConfig,
            boolean showDimension) {
        // Client entries always use forClient with teleport disabled; teleport does not affect
        // list entries, only detail action links.
        return locationEntry(location, null,
                LocationDisplayConfig.forClient(clientConfig, false), showDimension, null);
    }

    /**
     * Lets client callers replace the id or name placed in the show command, for example when the
     * name alone would be ambiguous.
     */
    public static Component locationEntry(Location location, ClientConfig.Data clientConfig,
            boolean showDimension, @Nullable String showTargetOverride) {
        return locationEntry(location, null,
                LocationDisplayConfig.forClient(clientConfig, false), showDimension, showTargetOverride);
    }

    /**
     * Core implementation. All config differences are encoded in {@code config};
     * ownerName controls whether the inline owner label is appended.
     */
    public static Component locationEntry(Location location, @Nullable String ownerName,
            LocationDisplayConfig config, boolean showDimension) {
        // Delegates with no show-target override, so the link target comes from config.showTarget.
        return locationEntry(location, ownerName, config, showDimension, null);
    }

    public static Component locationEntry(Location location, @Nullable String ownerName,
            LocationDisplayConfig config, boolean showDimension,
            @Nullable String showTargetOverride) {
        // Delegates with no display-name override, so the label comes from LocationLabels.display.
        return locationEntry(location, ownerName, config, showDimension, showTargetOverride, null);
    }

    /**
     * The dimension suffix is added only when requested and the location has a non-empty
     * dimension; otherwise dimStr is empty, so the label has no trailing brackets.
     */
    public static Component locationEntry(Location location, @Nullable String ownerName,
            LocationDisplayConfig config, boolean showDimension,
            @Nullable String showTargetOverride, @Nullable String displayNameOverride) {
        String dimStr    = showDimension && location.getDimension() != null && !location.getDimension().isEmpty()
                ? " (" + Format.formatDimensionName(location.getDimension()) + ")" : "";
        // The symbol color comes from the effective location color, while label and owner text use
        // the general text color, so the symbol stands out from the text.
        ChatFormatting symbolFormatting = Format.resolveColor(config.effectiveColor(location));
        ChatFormatting textFormatting = config.textFormatting();
        ChatFormatting linkFormatting = config.linkFormatting();
        boolean hasOwner = ownerName != null;
        String sym = Symbol.charFor(config.effectiveSymbol(location));
        // A null or blank override falls back to config.showTarget, which on the server prefers
        // the id and on the client is always the name.
        String showTarget = showTargetOverride != null && !showTargetOverride.isBlank()
                ? showTargetOverride
                : config.showTarget(location);
        String label = displayNameOverride != null ? displayNameOverride : LocationLabels.display(location);

        // Assembles "  <symbol> <label>[ (dimension)]"; two leading spaces indent entries under
        // the section heading.
        MutableComponent entry = Format.literal("  ").append(Format.styled(symbolFormatting, "%s", sym))
                .append(Format.styled(textFormatting, " %s%s", label, dimStr));
        // hasOwner only checks for null, so callers control the label text; sendDimensionSection
        // passes "Public" and the shared sender passes "?" for unknown owners.
        if (hasOwner) {
            entry.append(Format.styled(textFormatting, " (%s)", ownerName));
        }
        // The show link always appears and runs "/location show <target>"; its label text is
        // translated at build time through getString.
        entry.append(Format.literal("  ")
                .append(Format.actionLink(Component.translatable("locations.label.show").getString(),
                        linkFormatting, "/location show " + showTarget, true)));
        return entry;
    }

    // ── Color resolution helpers ──────────────────────────────────────────────

    public static ChatFormatting resolveTextFormat(@Nullable Player playerData, ServerConfig serverConfig) {
        // The player's textColor, or null when there is no player data, is handed with the server
        // default to colorOrDefault before conversion to a ChatFormatting.
        return Format.resolveColor(EffectiveConfig.colorOrDefault(
                playerData != null ? playerData.textColor : null, serverConfig.defaults.textColor));
    }

    /**
     * Same resolution as text format but using the linkColor fields.
     */
    public static ChatFormatting resolveLinkFormat(@Nullable Player playerData, ServerConfig serverConfig) {
        return Format.resolveColor(EffectiveConfig.colorOrDefault(
                playerData != null ? playerData.linkColor : null, serverConfig.defaults.linkColor));
    }

    /**
     * Same resolution as text format but using the headingColor fields.
     */
    public static ChatFormatting resolveHeadingFormat(@Nullable Player playerData, ServerConfig serverConfig) {
        return Format.resolveColor(EffectiveConfig.colorOrDefault(
                playerData != null ? playerData.headingColor : null, serverConfig.defaults.headingColor));
    }

    // ── Automatic location detail ─────────────────────────────────────────────

    /**
     * Builds the compact detail view for a dynamic/automatic location: heading with
     * symbol, coordinates with a copy link, dimension, biome and distance when known,
     * followed by guide/teleport/convert/remove links when their targets are given
     * and a link formatting is present.
     */
    public static MutableComponent buildAutomaticDetailMessage(
            LocationData dynData, BlockPos playerPos, String playerDimension, float playerYaw,
            String distanceMode,
            ChatFormatting headingFormatting, ChatFormatting textFormatting,
            @Nullable ChatFormatting linkFormatting,
            @Nullable String guideTarget, boolean showGuide,
            @Nullable String teleportTarget, boolean showTeleport,
            @Nullable String convertTarget,
            @Nullable String removeTarget) {
        // Distance is computed only when the player is in the same dimension; -1 marks a different
        // dimension and suppresses the distance line below.
        int dist = dynData.getDimension().equals(playerDimension)
                ? dynData.getDistanceInBlocksFrom(playerPos) : -1;
        // When a symbol is set its glyph plus a space prefixes the heading; otherwise the heading
        // is just the display name.
        String dynSym     = dynData.getSymbol() != null ? Symbol.charFor(dynData.getSymbol()) + " " : "";
        String dim        = dynData.getDimension();

        // Coordinates are truncated with an int cast, so x = -3.7 shows as -3 and 12.9 as 12; the
        // copy link carries the same three values separated by single spaces, e.g. "-3 64 12".
        MutableComponent message = Format.heading(dynSym + dynData.getDisplayName(), headingFormatting)
                .append(Format.literal("\n"))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.coord",
                        (int) dynData.getX(), (int) dynData.getY(), (int) dynData.getZ()
                ).getString())).append(Format.literal(" "))
                .append(Format.copyLink(Component.literal(Component.translatable(
                        "locations.label.copy").getString()), linkFormatting,
                        (int) dynData.getX() + " " + (int) dynData.getY() + " " + (int) dynData.getZ()))
                .append(Format.literal("\n"))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.dimension", Format.formatDimensionName(dim)
                ).getString()));

        // formatBiomeName may return null, in which case the biome line is skipped entirely.
        String biomeLabel = Format.formatBiomeName(dynData.getBiome());
        if (biomeLabel != null) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.biome", biomeLabel
            ).getString()));
        }
        // Only reached when dist was computed; the target position uses the same truncated
        // coordinates shown above so distance and displayed coordinates agree.
        if (dist >= 0) {
            BlockPos targetPos = new BlockPos((int) dynData.getX(), (int) dynData.getY(), (int) dynData.getZ());
            // DistanceText formats the distance according to distanceMode, using the player's yaw
            // as well as both positions.
            MutableComponent distText = DistanceText.format(distanceMode, playerPos, targetPos, playerYaw);
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.distance", distText.getString()
            ).getString()));
        }

        // Without a link formatting no action line is built at all, even if targets are supplied.
        if (linkFormatting != null) {
            // actionLine stays null until the first link is added; later links are appended with a
            // single space separator so no leading space appears.
            MutableComponent actionLine = null;
            // Guide needs both the showGuide flag and a non-blank target; a blank target alone is
            // enough to drop the link.
            if (showGuide && guideTarget != null && !guideTarget.isBlank()) {
                actionLine = Format.actionLink(Component.translatable("locations.label.guide").getString(),
                        linkFormatting, "/location guide start " + guideTarget, true);
            }
            // Teleport either starts the action line or is appended after the guide link.
            if (showTeleport && teleportTarget != null && !teleportTarget.isBlank()) {
                if (actionLine == null) {
                    actionLine = Format.actionLink(Component.translatable("locations.label.teleport").getString(),
                            linkFormatting, "/location teleport " + teleportTarget, true);
                } else {
                    actionLine = actionLine.append(Format.literal(" "))
                            .append(Format.actionLink(Component.translatable("locations.label.teleport").getString(),
                                    linkFormatting, "/location teleport " + teleportTarget, true));
                }
            }
            // Convert has no visibility flag, only a non-blank target; its command ends in
            // "convert " with a trailing space and passes false, as the other links here whose
            // commands end in a space do.
            if (convertTarget != null && !convertTarget.isBlank()) {
                String convertLabel = Component.translatable("locations.label.convert").getString();
                if (actionLine == null) {
                    actionLine = Format.actionLink(convertLabel, linkFormatting,
                            "/location edit " + convertTarget + " convert ", false);
                } else {
                    actionLine = actionLine.append(Format.literal(" "))
                            .append(Format.actionLink(convertLabel, linkFormatting,
                                    "/location edit " + convertTarget + " convert ", false));
                }
            }
            // Remove runs "/location edit <target> remove" and passes true, like guide and
            // teleport.
            if (removeTarget != null && !removeTarget.isBlank()) {
                String removeLabel = Component.translatable("locations.label.remove").getString();
                if (actionLine == null) {
                    actionLine = Format.actionLink(removeLabel, linkFormatting,
                            "/location edit " + removeTarget + " remove", true);
                } else {
                    actionLine = actionLine.append(Format.literal(" "))
                            .append(Format.actionLink(removeLabel, linkFormatting,
                                    "/location edit " + removeTarget + " remove", true));
                }
            }
            // The action line is placed on its own line only if at least one link was added.
            if (actionLine != null) {
                message = message.append(Format.literal("\n")).append(actionLine);
            }
        }
        return message;
    }

    // ── Config-driven location display ───────────────────────────────────────

    /**
     * Encapsulates the per-context differences (server vs client) in how location
     * details are built and displayed. Pass an implementation to
     * {@link LocationPresenter#buildLocationDetailMessage} to control colors, action link visibility,
     * and target formatting without branching on the context type.
     */
    public interface LocationDisplayConfig {
        // Effective values (already merged with per-location and player overrides)
        String effectiveColor(Location location);
        /**
         * Returns the location's own symbol when set, otherwise the merged default for the
         * context.
         */
        String effectiveSymbol(Location location);
        /**
         * A negative per-location arrival distance means it is inherited; implementations then
         * return the context default.
         */
        int effectiveArrivalDistance(Location location);
        /**
         * The mode string is passed straight to DistanceText.format in the detail view.
         */
        String effectiveDistanceMode();
        // Resolved formatting
        ChatFormatting textFormatting();
        /**
         * Used for the heading of the detail view.
         */
        ChatFormatting headingFormatting();
        /**
         * Used for copy and action links; the server and client variants each resolve it from
         * their own color settings.
         */
        ChatFormatting linkFormatting();
        /**
         * Colors for rendering property values such as color, symbol, booleans and arrival
         * distance.
         */
        PropertyPresenter.Colors propColors();
        // Link visibility
        boolean allowGuiding();
        /**
         * Gates the share link, which the detail view additionally limits to the viewer's own
         * non-public locations.
         */
        boolean allowSharing();
        /**
         * Gates the teleport link in the detail view.
         */
        boolean canTeleport();
        /** Whether to show the public/private property. */
        boolean showPublic();
        /** Whether the viewer has hidden this location; if so an Unhide link is shown. */
        boolean isHidden(Location location);
        // Command targets
        String executeTarget(Location location);
        /**
         * Used in commands that are completed by the player (share, edit), so the readable name is
         * inserted.
         */
        String suggestTarget(Location location);
        /**
         * Used by list entries for the show link unless the caller overrides it.
         */
        String showTarget(Location location);

        /** Server context — reads all values from ServerConfig + Player. */
        static LocationDisplayConfig forServer(ServerConfig serverConfig,
                @Nullable Player playerData, @Nullable UUID playerUuid) {
            // The anonymous instance captures serverConfig, playerData and playerUuid; every
            // method recomputes from them on each call, so no result is cached.
            return new LocationDisplayConfig() {
                @Override public String effectiveColor(Location loc) {
                    // Precedence is location color, then player locationColor, then server
                    // default; e.g. a location with no color and a player color set uses the
                    // player's color.
                    String color = loc.getColor() != null ? loc.getColor() :
                            EffectiveConfig.colorOrDefault(playerData != null ? playerData.locationColor : null,
                                    serverConfig.defaults.locationColor);
                    String resolved = Format.resolveDisplayColorSlug(color, serverConfig.defaults);
                    // If the chosen color cannot be resolved to a display slug, the server default
                    // location color is used instead.
                    return resolved != null ? resolved : serverConfig.defaults.locationColor;
                }

                // Precedence is location symbol, then player symbol, then server default symbol,
                // merged through colorOrDefault.
                @Override public String effectiveSymbol(Location loc) {
                    return loc.getSymbol() != null ? loc.getSymbol() :
                            EffectiveConfig.colorOrDefault(playerData != null ? playerData.symbol : null,
                                    serverConfig.defaults.symbol);
                }

                // Non-negative values set on the location win; negative ones defer to the merged
                // server and player arrival distance.
                @Override public int effectiveArrivalDistance(Location loc) {
                    if (loc.getArrivalDistance() >= 0) return loc.getArrivalDistance();
                    return EffectiveConfig.arrivalDistance(serverConfig, playerData);
                }

                @Override public String effectiveDistanceMode() {
                    // Both server config and player data may influence the mode; the merging
                    // happens in EffectiveConfig.
                    return EffectiveConfig.distanceMode(serverConfig, playerData);
                }

                @Override public ChatFormatting textFormatting() {
                    return LocationPresenter.resolveTextFormat(playerData, serverConfig);
                }

                @Override public ChatFormatting headingFormatting() {
                    return LocationPresenter.resolveHeadingFormat(playerData, serverConfig);
                }

                @Override public ChatFormatting linkFormatting() {
                    return LocationPresenter.resolveLinkFormat(playerData, serverConfig);
                }

                // Each of the four colors uses the player's value when player data exists,
                // otherwise the server default, merged via colorOrDefault.
                @Override public PropertyPresenter.Colors propColors() {
                    String successColorName = EffectiveConfig.colorOrDefault(
                            playerData != null ? playerData.successColor : null,
                            serverConfig.defaults.successColor);
                    String failureColorName = EffectiveConfig.colorOrDefault(
                            playerData != null ? playerData.failureColor : null,
                            serverConfig.defaults.failureColor);
                    return PropertyPresenter.Colors.of(
                            EffectiveConfig.colorOrDefault(playerData != null ? playerData.textColor : null,
                                    serverConfig.defaults.textColor),
                            EffectiveConfig.colorOrDefault(playerData != null ? playerData.accentColor : null,
                                    serverConfig.defaults.accentColor),
                            successColorName,
                            failureColorName);
                }

                // Guiding depends only on the server-wide flag, not on the player.
                @Override public boolean allowGuiding() {
                    return serverConfig.allowGuiding;
                }

                @Override public boolean allowSharing() {
                    // Without a UUID the server-wide flag decides; with one, PlayerGrantResolver
                    // decides per player.
                    if (playerUuid == null) return serverConfig.allowSharing;
                    return PlayerGrantResolver.canShare(serverConfig, playerUuid);
                }

                @Override public boolean canTeleport() {
                    // Teleport depends only on the server-wide flag here.
                    return serverConfig.allowTeleport;
                }

                // The server view always shows whether a location is public.
                @Override public boolean showPublic() { return true; }

                // A location counts as hidden only if it has an id and the player's hidden set
                // contains that id; missing player data or hidden set means not hidden.
                @Override public boolean isHidden(Location loc) {
                    return loc.getId() != null && playerData != null
                            && playerData.hidden != null && playerData.hidden.contains(loc.getId());
                }

                // Commands that run immediately use the id when present so they stay unambiguous,
                // falling back to the name.
                @Override public String executeTarget(Location loc) {
                    return loc.getId() != null ? loc.getId() : loc.getName();
                }
                // Completed commands use the name so the player sees a readable argument.
                @Override public String suggestTarget(Location loc) { return loc.getName(); }
                // Show links use the same id-then-name rule as executeTarget.
                @Override public String showTarget(Location loc) {
                    return loc.getId() != null ? loc.getId() : loc.getName();
                }
            };
        }

        /** Client context — no player config, no sharing, local-only action names. */
        static LocationDisplayConfig forClient(ClientConfig.Data clientConfig, boolean canTeleport) {
            // The client variant ignores per-player settings; only the location's own values and
            // clientConfig.defaults are consulted, and teleport is fixed at construction.
            return new LocationDisplayConfig() {
                @Override public String effectiveColor(Location loc) {
                    // Precedence is location color, then client default; an unresolvable slug
                    // falls back to the client default location color.
                    String color = loc.getColor() != null ? loc.getColor() :
                            clientConfig.defaults.locationColor;
                    String resolved = Format.resolveDisplayColorSlug(color, clientConfig.defaults);
                    return resolved != null ? resolved : clientConfig.defaults.locationColor;
                }

                // Location symbol when set, otherwise the client default symbol.
                @Override public String effectiveSymbol(Location loc) {
                    return loc.getSymbol() != null ? loc.getSymbol() : clientConfig.defaults.symbol;
                }

                // A negative per-location value means inherited, here from the client default
                // arrival distance.
                @Override public int effectiveArrivalDistance(Location loc) {
                    return loc.getArrivalDistance() >= 0 ? loc.getArrivalDistance()
                            : clientConfig.defaults.arrivalDistance;
                }

                // The distance mode is always the client default.
                @Override public String effectiveDistanceMode() {
                    return clientConfig.defaults.distanceMode;
                }

                // Delegates to the client overloads of the resolve helpers further down.
                @Override public ChatFormatting textFormatting() {
                    return LocationPresenter.resolveTextFormat(clientConfig);
                }

                @Override public ChatFormatting headingFormatting() {
                    return LocationPresenter.resolveHeadingFormat(clientConfig);
                }

                @Override public ChatFormatting linkFormatting() {
                    return LocationPresenter.resolveLinkFormat(clientConfig);
                }

                // All four property colors come straight from client defaults.
                @Override public PropertyPresenter.Colors propColors() {
                    return PropertyPresenter.Colors.of(
                            clientConfig.defaults.textColor,
                            clientConfig.defaults.accentColor,
                            clientConfig.defaults.successColor,
                            clientConfig.defaults.failureColor);
                }

                // On the client, guiding is always offered, sharing never, and the public flag and
                // hidden state are not shown.
                @Override public boolean allowGuiding() { return true; }
                @Override public boolean allowSharing()  { return false; }
                @Override public boolean canTeleport() { return canTeleport; }
                @Override public boolean showPublic() { return false; }
                @Override public boolean isHidden(Location loc) { return false; }

                // All three command targets are the location name on the client, unlike the server
                // variant, which prefers the id.
                @Override public String executeTarget(Location loc) { return loc.getName(); }
                @Override public String suggestTarget(Location loc) { return loc.getName(); }
                @Override public String showTarget(Location loc)    { return loc.getName(); }
            };
        }
    }

    // ── Shared location detail message builder ────────────────────────────────

    /**
     * Builds the full detail view for a fixed location (name, coordinates, properties,
     * and action links) driven entirely by {@code config}.
     */
    public static MutableComponent buildLocationDetailMessage(Location location, LocationData locationData, LocationDisplayConfig config,
            BlockPos playerPos, String playerDimension, float playerYaw,
            @Nullable String ownerName) {
        // Delegates with no display-name override and no original name, so the original-name line
        // is never shown.
        return buildLocationDetailMessage(location, locationData, config, playerPos, playerDimension, playerYaw, ownerName, null, null);
    }

    public static MutableComponent buildLocationDetailMessage(Location location, LocationData locationData, LocationDisplayConfig config,
            BlockPos playerPos, String playerDimension, float playerYaw,
            @Nullable String ownerName, @Nullable String displayNameOverride,
            @Nullable String originalDisplayName) {
        // A display-name override (e.g. an alias for the viewer) replaces the heading; the
        // original name is shown separately below when an owner is also given.
        String displayName = displayNameOverride != null ? displayNameOverride : LocationLabels.display(location);
        String dimName = Format.formatDimensionName(location.getDimension());
        String effectiveColor = config.effectiveColor(location);
        String effectiveSymbol = config.effectiveSymbol(location);
        int effectiveArrivalDistance = config.effectiveArrivalDistance(location);
        // Coordinates are truncated with an int cast, so 10.9 shows as 10 and -0.5 as 0, and the
        // same values feed the copy link and the distance target.
        int x = (int) location.getX(), y = (int) location.getY(), z = (int) location.getZ();
        // Dimension comparison and distance come from locationData rather than location; a
        // mismatch yields -1 and skips the distance line.
        int dist = locationData.getDimension().equals(playerDimension)
                ? locationData.getDistanceInBlocksFrom(playerPos) : -1;
        String executeTarget = config.executeTarget(location);
        String suggestTarget = config.suggestTarget(location);
        ChatFormatting linkFormatting = config.linkFormatting();
        ChatFormatting headingFormatting = config.headingFormatting();
        ChatFormatting textFormatting = config.textFormatting();
        PropertyPresenter.Colors propColors = config.propColors();

        MutableComponent message = Format.heading(displayName, headingFormatting)
                .append(Format.literal("\n"))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.coord", x, y, z
                ).getString())).append(Format.literal(" "))
                .append(Format.copyLink(Component.literal(Component.translatable(
                        "locations.label.copy").getString()), linkFormatting, x + " " + y + " " + z))
                .append(Format.literal("\n"))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.dimension", dimName
                ).getString()));

        // A null biome label skips the biome line.
        String biomeLabel = Format.formatBiomeName(location.getBiome());
        if (biomeLabel != null) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.biome", biomeLabel
            ).getString()));
        }

        // Renders the effective color and symbol through PropertyPresenter, so inherited values
        // look the same as explicit ones.
        message = message.append(Format.styled(textFormatting, "\nColor:")).append(Format.literal(" "))
                .append(PropertyPresenter.value(PropertyPresenter.PropType.COLOR, effectiveColor, propColors))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.symbol", PropertyPresenter.value(PropertyPresenter.PropType.SYMBOL, effectiveSymbol, propColors).getString()
                ).getString()));

        // The public line appears only when the context allows it, which in the shown variants is
        // the server.
        if (config.showPublic()) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.public", PropertyPresenter.value(PropertyPresenter.PropType.BOOL,
                            String.valueOf(location.isPublic()), propColors).getString()
            ).getString()));
        }

        // An explicit arrival distance shows alone; an inherited one shows the effective value
        // followed by the translated inherited marker, e.g. -1 on the location with a default of 8
        // shows "8" plus the marker.
        MutableComponent arrivalVal = location.getArrivalDistance() >= 0
                ? PropertyPresenter.value(PropertyPresenter.PropType.STRING,
                        String.valueOf(location.getArrivalDistance()), propColors)
                : PropertyPresenter.value(PropertyPresenter.PropType.STRING,
                        String.valueOf(effectiveArrivalDistance), propColors)
                        .append(Component.translatable("locations.location.show.inherited").withStyle(textFormatting));
        message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                "locations.location.show.arrival_distance", arrivalVal.getString()
        ).getString()))
                .append(Format.styled(textFormatting, "%s", Component.translatable(
                        "locations.location.show.announcement", location.getAnnouncement()
                ).getString()));

        // An empty description line is omitted; the description must be non-null since isEmpty is
        // called on it.
        if (!location.getDescription().isEmpty()) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.description", location.getDescription()
            ).getString()));
        }

        // Owner and original-name lines appear only for other players' locations, signalled by a
        // non-null ownerName.
        if (ownerName != null) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.player", ownerName
            ).getString()));
        }
        if (ownerName != null && originalDisplayName != null) {
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.original_name", originalDisplayName
            ).getString()));
        }

        // Distance appears only in the same dimension, formatted with the context's distance mode.
        if (dist >= 0) {
            BlockPos targetPos = new BlockPos(x, y, z);
            MutableComponent distText = DistanceText.format(config.effectiveDistanceMode(), playerPos, targetPos, playerYaw);
            message = message.append(Format.styled(textFormatting, "%s", Component.translatable(
                    "locations.location.show.distance", distText.getString()
            ).getString()));
        }

        // The action line starts with a newline and is appended only if at least one link is
        // added, so an empty trailing line never appears.
        MutableComponent actionLine = Format.literal("\n");
        boolean hasAction = false;

        if (config.allowGuiding()) {
            actionLine.append(Format.actionLink(Component.translatable("locations.label.guide").getString(), linkFormatting,
                    "/location guide start " + executeTarget, true));
            hasAction = true;
        }
        // Share is offered only when allowed, for the viewer's own location (no owner) and only
        // while it is private.
        if (config.allowSharing() && ownerName == null && !location.isPublic()) {
            if (hasAction) actionLine.append(Format.literal(" "));
            actionLine.append(Format.actionLink(Component.translatable("locations.label.share").getString(), linkFormatting,
                    "/location share send " + suggestTarget + " ", false));
            hasAction = true;
        }
        // Edit link only for the viewer's own locations (no owner name given)
        if (ownerName == null) {
            if (hasAction) actionLine.append(Format.literal(" "));
            actionLine.append(Format.actionLink("Edit", linkFormatting,
                    "/location edit " + suggestTarget + " ", false));
            hasAction = true;
        }
        // Teleport uses the execute target so the command resolves by id when one is available.
        if (config.canTeleport()) {
            if (hasAction) actionLine.append(Format.literal(" "));
            actionLine.append(Format.actionLink(Component.translatable("locations.label.teleport").getString(), linkFormatting,
                    "/location teleport " + executeTarget, true));
            hasAction = true;
        }
        // Unhide link for hidden locations; Hide link for another player's locations
        if (config.isHidden(location)) {
            if (hasAction) actionLine.append(Format.literal(" "));
            actionLine.append(Format.actionLink(Component.translatable("locations.label.unhide").getString(), linkFormatting,
                    "/location edit " + executeTarget + " hidden false", true));
            hasAction = true;
        } else if (ownerName != null && location.getId() != null) {
            if (hasAction) actionLine.append(Format.literal(" "));
            actionLine.append(Format.actionLink(Component.translatable("locations.label.hide").getString(), linkFormatting,
                    "/location edit " + executeTarget + " hidden true", true));
            hasAction = true;
        }

        // Appended only when a link exists; the separator logic above ensures single spaces
        // between links.
        if (hasAction) message = message.append(actionLine);
        return message;
    }

    // ── Server public/shared section senders ─────────────────────────────────

    public static void sendPublicLocationSection(CommandSourceStack source, String heading,
            List<Map.Entry<UUID, Location>> entries, MinecraftServer server,
            ServerConfig serverConfig, @Nullable Player playerData, boolean showDimension) {
        // Empty input sends nothing, not even the heading.
        if (entries.isEmpty()) return;
        ChatFormatting headingFormatting = resolveHeadingFormat(playerData, serverConfig);
        source.sendSuccess(() -> Format.heading(heading, headingFormatting), false);
        // Entries are sorted by location name without regard to case; every name must be non-null
        // because String.CASE_INSENSITIVE_ORDER cannot compare null.
        for (Map.Entry<UUID, Location> e : entries.stream()
                .sorted(java.util.Comparator.comparing(entry -> entry.getValue().getName(),
                        String.CASE_INSENSITIVE_ORDER)).toList()) {
            // The owner name is resolved from the map key UUID for each entry.
            String ownerName = PlayerUtil.resolvePlayerName(server, e.getKey());
            // The viewer's own alias for this public location, if any, becomes the display name.
            String displayName = LocationAliasResolver.viewerDisplay(e.getValue(), playerData,
                    LocationAliasResolver.TargetKind.PUBLIC);
            Component entry = locationEntry(e.getValue(), ownerName, serverConfig, playerData, showDimension,
                    null, displayName);
            // entry is a fresh local per iteration, so each supplier captures its own component.
            source.sendSuccess(() -> entry, false);
        }
    }

    public static void sendSharedLocationSection(CommandSourceStack source, String heading,
            List<Player.SharedLocation> shared, ServerConfig serverConfig,
            @Nullable Player playerData, boolean showDimension) {
        // A null or empty list sends nothing, not even the heading.
        if (shared == null || shared.isEmpty()) return;
        ChatFormatting headingFormatting = resolveHeadingFormat(playerData, serverConfig);
        source.sendSuccess(() -> Format.heading(heading, headingFormatting), false);
        // Entries without a location sort as an empty name, so they come first, and are then
        // skipped by the loop.
        for (Player.SharedLocation sl : shared.stream()
                .sorted(java.util.Comparator.comparing(s -> s.location != null ? s.location.getName() : "",
                        String.CASE_INSENSITIVE_ORDER)).toList()) {
            if (sl.location == null) continue;
            // A missing owner name is shown as "?" so the owner label still appears.
            String ownerName = sl.ownerName != null ? sl.ownerName : "?";
            // Aliases are looked up as SHARED targets, so a viewer alias for a shared location
            // replaces its label.
            String displayName = LocationAliasResolver.viewerDisplay(sl.location, playerData,
                    LocationAliasResolver.TargetKind.SHARED);
            Component entry = locationEntry(sl.location, ownerName, serverConfig, playerData, showDimension,
                    null, displayName);
            source.sendSuccess(() -> entry, false);
        }
    }

    // ── Client color resolution helpers ──────────────────────────────────────

    public static ChatFormatting resolveTextFormat(ClientConfig.Data clientConfig) {
        // The client helpers each convert one client default color name to a ChatFormatting,
        // without any player override.
        return Format.resolveColor(clientConfig.defaults.textColor);
    }

    public static ChatFormatting resolveFailureFormat(ClientConfig.Data clientConfig) {
        return Format.resolveColor(clientConfig.defaults.failureColor);
    }

    public static ChatFormatting resolveAccentFormat(ClientConfig.Data clientConfig) {
        return Format.resolveColor(clientConfig.defaults.accentColor);
    }

    public static ChatFormatting resolveLinkFormat(ClientConfig.Data clientConfig) {
        return Format.resolveColor(clientConfig.defaults.linkColor);
    }

    public static ChatFormatting resolveHeadingFormat(ClientConfig.Data clientConfig) {
        return Format.resolveColor(clientConfig.defaults.headingColor);
    }

    // ── Client local location section ─────────────────────────────────────────

    public static void sendDimensionSection(FabricClientCommandSource source, String heading,
            java.util.List<Location> locations, ClientConfig.Data clientConfig) {
        // An empty list sends nothing; otherwise the heading precedes the entries sorted by name
        // without regard to case.
        if (locations.isEmpty()) return;
        source.sendFeedback(Format.heading(heading, resolveHeadingFormat(clientConfig)));
        for (Location loc : locations.stream()
                .sorted(Comparator.comparing(Location::getName, String.CASE_INSENSITIVE_ORDER)).toList()) {
            // Client entries never show the dimension, as the section heading already groups by
            // dimension.
            source.sendFeedback(locationEntry(loc, clientConfig, false));
        }
    }

    /**
     * Own locations and other players' public locations are shown together under one heading, own
     * ones first.
     */
    public static void sendDimensionSection(CommandSourceStack source, String dimensionId, String heading,
            List<Location> own, List<Map.Entry<UUID, Location>> otherPublic, ServerConfig serverConfig,
            @Nullable Player playerData) {
        // Dimension matching ignores case; locations with a null dimension never match because
        // equalsIgnoreCase(null) is false.
        List<Location> ownInDim = own.stream()
                .filter(l -> dimensionId.equalsIgnoreCase(l.getDimension()))
                .sorted(java.util.Comparator.comparing(Location::getName, String.CASE_INSENSITIVE_ORDER)).toList();
        List<Map.Entry<UUID, Location>> publicInDim = otherPublic.stream()
                .filter(e -> dimensionId.equalsIgnoreCase(e.getValue().getDimension()))
                .sorted(java.util.Comparator.comparing(e -> e.getValue().getName(), String.CASE_INSENSITIVE_ORDER)).toList();
        // The heading is sent only when at least one of the two filtered lists has entries.
        if (ownInDim.isEmpty() && publicInDim.isEmpty()) return;
        ChatFormatting headingFormatting = resolveHeadingFormat(playerData, serverConfig);
        source.sendSuccess(() -> Format.heading(heading, headingFormatting), false);
        for (Location loc : ownInDim) {
            // Own locations get no owner label, so the plain own/hidden overload is used.
            Component entry = locationEntry(loc, serverConfig, playerData, false);
            source.sendSuccess(() -> entry, false);
        }
        for (Map.Entry<UUID, Location> e : publicInDim) {
            String displayName = LocationAliasResolver.viewerDisplay(e.getValue(), playerData,
                    LocationAliasResolver.TargetKind.PUBLIC);
            // Public entries pass the literal "Public" as owner, so they are labelled "(Public)"
            // rather than with the owner's name.
            Component entry = locationEntry(e.getValue(), "Public", serverConfig, playerData, false,
                    null, displayName);
            source.sendSuccess(() -> entry, false);
        }
    }

}
