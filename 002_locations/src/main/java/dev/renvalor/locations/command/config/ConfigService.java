/*
 * Runs the shared list, get and set steps of the config commands, with every output channel and
 * side effect passed in through request records so server and client callers can reuse the same
 * flow. get and set resolve the short property name through PlayerConfigKeys.KEY_MAP and stop with
 * a failure message and return 0 when the name is unknown. set then validates the value and
 * applies it only if validation passes. Return values follow the Brigadier convention: 1 on
 * success, 0 on failure.
 */
package dev.renvalor.locations.command.config;

import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.Format;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Shared list/get/set flow for the {@code config} commands (server and client). */
public final class ConfigService {
    private ConfigService() {}

    /**
     * heading and rows are suppliers, so they are evaluated only when list runs.
     */
    public record ListRequest(
            Supplier<Component> heading,
            Supplier<? extends Iterable<? extends Component>> rows,
            Consumer<Component> sendSuccess
    ) {
    }

    /**
     * rowBuilder receives (shortProperty, fullKey). feedbackServer and feedbackPlayer are used
     * only to localise the unknown-property message, and either may be null.
     */
    public record GetRequest(
            String shortProperty,
            Consumer<Component> sendSuccess,
            Consumer<Component> sendFailure,
            BiFunction<String, String, Component> rowBuilder,
            MinecraftServer feedbackServer,
            ServerPlayer feedbackPlayer
    ) {
    }

    /**
     * sendSuccess takes a Supplier, so the success message is built only if the consumer asks for
     * it. feedbackServer may be null, which skips loading the config snapshot.
     */
    public record SetRequest(
            String scope,
            String shortProperty,
            String value,
            Consumer<Supplier<Component>> sendSuccess,
            Consumer<Component> sendFailure,
            BiConsumer<String, String> apply,
            Supplier<ChatFormatting> successFormatting,
            MinecraftServer feedbackServer
    ) {
    }

    /**
     * Sends the heading first and then each row in iteration order. It always returns 1, so an
     * empty row set produces only the heading.
     */
    public static int list(ListRequest request) {
        request.sendSuccess().accept(request.heading().get());
        for (Component line : request.rows().get()) {
            request.sendSuccess().accept(line);
        }
        return 1;
    }

    public static int get(GetRequest request) {
        // A null lookup result is the only way a property counts as unknown, so a name missing
        // from KEY_MAP can never reach rowBuilder.
        String fullKey = PlayerConfigKeys.KEY_MAP.get(request.shortProperty());
        if (fullKey == null) {
            request.sendFailure().accept(unknownPropertyFailure(
                    request.feedbackServer(),
                    request.feedbackPlayer(),
                    request.shortProperty()
            ));
            return 0;
        }
        request.sendSuccess().accept(request.rowBuilder().apply(request.shortProperty(), fullKey));
        return 1;
    }

    /**
     * The order is lookup, then validate, then apply, then report, so apply runs only for a known
     * key with a value that passed validation. For example, an unknown name returns 0 before
     * anything loads or changes.
     */
    public static int set(SetRequest request) {
        String fullKey = PlayerConfigKeys.KEY_MAP.get(request.shortProperty());
        if (fullKey == null) {
            request.sendFailure().accept(unknownPropertyFailure(
                    request.feedbackServer(),
                    null,
                    request.shortProperty()
            ));
            return 0;
        }

        // Without a server there is no snapshot, and validateValue receives null for both the
        // snapshot and the server.
        ServerConfig snapshot = request.feedbackServer() != null
                ? ServerConfig.load(request.feedbackServer())
                : null;
        // A non-null string is a ready-made error text. It is shown as-is inside an error message
        // and nothing is applied.
        String error = PlayerConfigKeys.validateValue(snapshot, request.feedbackServer(), request.shortProperty(), fullKey, request.value());
        if (error != null) {
            request.sendFailure().accept(Format.errorMessage(Component.literal(error)));
            return 0;
        }

        // apply gets the full key, not the short name.
        request.apply().accept(fullKey, request.value());
        request.sendSuccess().accept(() -> Format.successMessage(
                request.successFormatting().get(),
                Format.commandFeedback(
                        request.feedbackServer(),
                        "locations.config.set",
                        request.scope(),
                        request.shortProperty(),
                        request.value()
                )
        ));
        return 1;
    }

    /**
     * With a server, the message is built through Format.commandError using the player, which set
     * always passes as null. Without one, it falls back to a plain translatable error.
     */
    private static Component unknownPropertyFailure(MinecraftServer server, ServerPlayer player, String shortProperty) {
        if (server != null) {
            return Format.commandError(server, player, "locations.config.unknown", shortProperty);
        }
        return Format.errorMessage(Component.translatable("locations.config.unknown", shortProperty));
    }
}
