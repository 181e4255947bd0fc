package dev.renvalor.locations.command.guide;

import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationLabels;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared guide start/stop flow.
 */
public final class GuideService {

    /**
     * Configured dependencies and result sinks for starting guidance.
     *
     * @param name name requested by the command source
     * @param targetResolver resolver for the resolved target state
     * @param playerDimension resolver for the player's current dimension
     * @param textFormatting resolver for text formatting
     * @param failureFormatting resolver for failure formatting
     * @param startAction action that starts the guide
     * @param sendSuccess success message sink
     * @param sendFailure failure message sink
     * @param missingTargetMessage builder for missing-target-name feedback
     * @param missingSpecialMessage builder for missing special-name feedback
     * @param feedbackServer server for server-localized feedback, or null for client
     * @param feedbackPlayer player for player-language feedback, if any
     */
    public record StartGuideRequest(
        String name,
        java.util.function.Supplier<TargetResolution> targetResolver,
        java.util.function.Supplier<String> playerDimension,
        java.util.function.Supplier<ChatFormatting> textFormatting,
        java.util.function.Supplier<ChatFormatting> failureFormatting,
        java.util.function.Consumer<Location> startAction,
        java.util.function.Consumer<Component> sendSuccess,
        java.util.function.Consumer<Component> sendFailure,
        java.util.function.Function<String, Component> missingTargetMessage,
        java.util.function.Function<String, Component> missingSpecialMessage,
        MinecraftServer feedbackServer,
        ServerPlayer feedbackPlayer
    ) {
    }

    /**
     * Configured dependencies and result sinks for stopping guidance.
     *
     * @param stopAction action that stops the current guide
     * @param textFormatting resolver for text formatting
     * @param sendSuccess success message sink
     * @param sendFailure failure message sink
     * @param feedbackServer server for server-authored feedback, or null for client
     * @param feedbackPlayer player for player-language feedback, if any
     */
    public record StopGuideRequest(
        java.util.function.BooleanSupplier stopAction,
        java.util.function.Supplier<ChatFormatting> textFormatting,
        java.util.function.Consumer<Component> sendSuccess,
        java.util.function.Consumer<Component> sendFailure,
        MinecraftServer feedbackServer,
        ServerPlayer feedbackPlayer
    ) {
    }

    /**
     * Result of resolving a guide target.
     *
     * @param location resolved location, if any
     * @param specialMissing whether the name was special but could not be resolved
     */
    public record TargetResolution(Location location, boolean specialMissing) {
    }

    private GuideService() {
    }

    /**
     * Runs the checks in a fixed order: unresolved special name, unresolved name, then dimension
     * mismatch. The guide starts only when all three pass. Returns the Brigadier result: 1 when a
     * guide started, 0 on any failure.
     */
    public static int start(StartGuideRequest request) {
        TargetResolution resolution = request.targetResolver().get();
        Location found = resolution.location();
        // This must come before the generic null check. Otherwise a special name that fails to
        // resolve would get the generic not-found message.
        if (found == null && resolution.specialMissing()) {
            request.sendFailure().accept(request.missingSpecialMessage().apply(request.name()));
            return 0;
        }
        if (found == null) {
            request.sendFailure().accept(request.missingTargetMessage().apply(request.name()));
            return 0;
        }
        // A null player dimension never counts as a mismatch, so the guide still starts.
        if (isDifferentDimension(found, request.playerDimension().get())) {
            request.sendFailure().accept(dimensionMismatchMessage(
                found,
                request.failureFormatting().get(),
                request.feedbackServer(),
                request.feedbackPlayer()
            ));
            return 0;
        }
        // The guide starts before the success message is sent. The failure colour styles the stop
        // link in that message.
        request.startAction().accept(found);
        request.sendSuccess().accept(startedMessage(
            LocationLabels.display(found),
            request.textFormatting().get(),
            request.failureFormatting().get(),
            request.feedbackServer(),
            request.feedbackPlayer()
        ));
        return 1;
    }

    /**
     * The stop action returns true only if a guide was actually stopped. False sends the
     * no-active-guide failure instead.
     */
    public static int stop(StopGuideRequest request) {
        if (request.stopAction().getAsBoolean()) {
            request.sendSuccess().accept(stoppedMessage(
                request.textFormatting().get(),
                request.feedbackServer(),
                request.feedbackPlayer()
            ));
            return 1;
        }
        request.sendFailure().accept(noActiveGuideMessage(request.feedbackServer(), request.feedbackPlayer()));
        return 0;
    }

    /**
     * The stored resolver is always tried first. The special resolver is consulted only on a miss,
     * and only for special names. For example, a non-special unknown name gives (null, false),
     * which leads to the generic not-found message. A special name the resolver cannot resolve
     * gives (null, true).
     */
    public static TargetResolution resolveTarget(
        String name,
        java.util.function.Supplier<Location> storedResolver,
        java.util.function.Predicate<String> isSpecialName,
        java.util.function.Function<String, Location> specialResolver
    ) {
        Location found = storedResolver.get();
        if (found != null) {
            return new TargetResolution(found, false);
        }
        if (!isSpecialName.test(name)) {
            return new TargetResolution(null, false);
        }
        Location special = specialResolver.apply(name);
        return new TargetResolution(special, special == null);
    }

    /**
     * The name is ignored; this always returns the same key.
     */
    public static String specialMissingMessage(String name) {
        return "locations.guide.not_found";
    }

    /**
     * Returns false if either value is null, so an unknown dimension never blocks guiding.
     */
    public static boolean isDifferentDimension(Location location, String playerDimension) {
        return location != null
            && playerDimension != null
            && !location.getDimension().equals(playerDimension);
    }

    public static MutableComponent dimensionMismatchMessage(
        Location location,
        ChatFormatting failureFormatting,
        MinecraftServer server,
        ServerPlayer player
    ) {
        String text = localized(
            server,
            player,
            "locations.guide.dimension_mismatch",
            LocationLabels.display(location),
            location.getDimension()
        );
        // The localized text is passed through "%s" so that it is inserted as a value rather than
        // used as the format.
        return Format.styled(failureFormatting, "%s", text);
    }

    public static Component startedMessage(
        String displayLabel,
        ChatFormatting textFormatting,
        ChatFormatting failureFormatting,
        MinecraftServer server,
        ServerPlayer player
    ) {
        Component startedText = localizedComponent(
            server,
            player,
            "locations.guide.started",
            displayLabel
        );
        // The link runs "/location guide stop", so it must match the path where the guide node is
        // registered.
        String stopLabel = localized(server, player, "locations.label.stop");
        return startedText.copy()
            .withStyle(textFormatting)
            .append(" ")
            .append(Format.actionLink(
                stopLabel,
                failureFormatting,
                "/location guide stop",
                true
            ));
    }

    public static MutableComponent stoppedMessage(
        ChatFormatting textFormatting,
        MinecraftServer server,
        ServerPlayer player
    ) {
        return Format.styled(
            textFormatting,
            localizedComponent(server, player, "locations.guide.stopped")
        );
    }

    public static MutableComponent noActiveGuideMessage(MinecraftServer server, ServerPlayer player) {
        return Format.errorMessage(
            localizedComponent(server, player, "locations.guide.no_active")
        );
    }

    /**
     * On a dedicated server, the text comes from Format.commandFeedback with the server and
     * player. Otherwise a client-side translatable is used. getString flattens the result to plain
     * text so it can be embedded in other messages.
     */
    private static String localized(
        MinecraftServer server,
        ServerPlayer player,
        String key,
        Object... args
    ) {
        if (server != null && server.isDedicatedServer()) {
            return Format.commandFeedback(server, player, key, args).getString();
        }
        return Component.translatable(key, args).getString();
    }

    /**
     * This takes the same branch as localized but keeps the Component instead of flattening it.
     */
    private static Component localizedComponent(
        MinecraftServer server,
        ServerPlayer player,
        String key,
        Object... args
    ) {
        if (server != null && server.isDedicatedServer()) {
            return Format.commandFeedback(server, player, key, args);
        }
        return Component.translatable(key, args);
    }
}
