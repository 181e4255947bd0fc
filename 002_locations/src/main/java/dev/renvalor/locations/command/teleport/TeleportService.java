package dev.renvalor.locations.command.teleport;

import dev.renvalor.locations.data.Location;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Shared teleport flow that runs one request and returns 1 on success or 0 on any failure,
 * following Brigadier's command-result convention. Both sides supply the same callbacks, so
 * resolving, the two kinds of missing target, performing the teleport and sending the success
 * message always happen in this order. Only the messages and the teleport mechanism differ between
 * client and server.
 */
public final class TeleportService {
    /**
     * specialMissing selects the message for a null location and is ignored when a location is
     * present.
     */
    public record TargetResolution(Location location, boolean specialMissing) {
    }

    public record TeleportRequest(
            String name,
            Supplier<TargetResolution> targetResolver,
            Function<String, Component> missingTargetMessage,
            Function<String, Component> missingSpecialMessage,
            Function<Location, Component> performTeleport,
            Function<Location, Component> successMessage,
            Consumer<Component> sendSuccess,
            Consumer<Component> sendFailure
    ) {
    }

    private TeleportService() {
    }

    public static int teleport(TeleportRequest request) {
        // The resolver is invoked exactly once per call, and its result drives every branch below.
        TargetResolution resolution = request.targetResolver().get();
        Location found = resolution.location();

        // The special-missing case is tested before the plain missing case; both send a failure
        // and return 0 without teleporting.
        if (found == null && resolution.specialMissing()) {
            request.sendFailure().accept(request.missingSpecialMessage().apply(request.name()));
            return 0;
        }

        if (found == null) {
            request.sendFailure().accept(request.missingTargetMessage().apply(request.name()));
            return 0;
        }

        // A non-null result from performTeleport is the failure message to report.
        Component failure = request.performTeleport().apply(found);
        if (failure != null) {
            request.sendFailure().accept(failure);
            return 0;
        }

        // The success message is built only after performTeleport returned null, so it never
        // appears for a failed teleport.
        request.sendSuccess().accept(request.successMessage().apply(found));
        return 1;
    }
}
