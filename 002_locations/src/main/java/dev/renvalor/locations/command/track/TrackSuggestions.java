package dev.renvalor.locations.command.track;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;

/**
 * Command tab-completions for the second and third {@code /location track} tokens.
 */
public final class TrackSuggestions {

    private TrackSuggestions() {
    }

    /**
     * Suggests variant slugs or age slugs (fallback) on the Brigadier server dispatcher.
     *
     * @param ctx command context containing the {@code entity} argument
     * @param b   suggestion builder for the modifier token
     * @return async suggestion results for variant or age tokens
     */
    public static CompletableFuture<Suggestions> suggestSecondToken(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder b
    ) {
        // The raw entity token is passed on unchanged; the shared helper normalizes it.
        String entity = StringArgumentType.getString(ctx, "entity");

        return suggestSecondToken(entity, b);
    }

    /**
     * Suggests variant or age slugs on the Brigadier client dispatcher before command execution.
     *
     * @param ctx command context on the client
     * @param b   suggestion builder for the modifier token
     * @return async suggestion results for variant or age tokens
     */
    public static CompletableFuture<Suggestions> suggestSecondTokenClient(
            CommandContext<FabricClientCommandSource> ctx,
            SuggestionsBuilder b
    ) {
        String entity = StringArgumentType.getString(ctx, "entity");

        return suggestSecondToken(entity, b);
    }

    /**
     * Suggests age slugs as the third token when the second token was a variant.
     *
     * @param ctx server command context
     * @param b   suggestion builder for the age token
     * @return async age suggestions for variant-capable mobs, or empty for default mobs
     */
    public static CompletableFuture<Suggestions> suggestAgeToken(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder b
    ) {
        String entity = StringArgumentType.getString(ctx, "entity");

        return suggestAgeToken(entity, b);
    }

    /**
     * Suggests age slugs on the client dispatcher when editing the third token.
     *
     * @param ctx client command context
     * @param b   suggestion builder for the age token
     * @return async age suggestions for variant-capable mobs, or empty for default mobs
     */
    public static CompletableFuture<Suggestions> suggestAgeTokenClient(
            CommandContext<FabricClientCommandSource> ctx,
            SuggestionsBuilder b
    ) {
        String entity = StringArgumentType.getString(ctx, "entity");

        return suggestAgeToken(entity, b);
    }

    /** Shared second-token logic: variants first, age fallback for default mobs. */
    private static CompletableFuture<Suggestions> suggestSecondToken(String entityRaw, SuggestionsBuilder b) {
        // Trimming and lowercasing matches the catalog's key normalization, so "Parrot" finds the
        // parrot entry.
        String entity = entityRaw.trim().toLowerCase(Locale.ROOT);

        // Variant mobs get only variant slugs, mirroring the parser, which reads their second
        // token as a variant. Age-capable default mobs get adult and baby, and noAge mobs get
        // nothing.
        if (TrackEntityCatalog.hasVariants(entity)) {
            for (String slug : TrackEntityCatalog.variantsFor(entity)) {
                b.suggest(slug);
            }
        } else if (TrackEntityCatalog.hasAge(entity)) {
            suggestAgeSlugs(b);
        }

        // buildFuture returns an already completed future, because all suggestions are added
        // synchronously above.
        return b.buildFuture();
    }

    /** Shared third-token logic: age slugs after a variant second token. */
    private static CompletableFuture<Suggestions> suggestAgeToken(String entityRaw, SuggestionsBuilder b) {
        String entity = entityRaw.trim().toLowerCase(Locale.ROOT);

        // A third token is suggested only for variant mobs that also support age. Default mobs get
        // none, matching the parser's invalid_query for a third token.
        if (TrackEntityCatalog.hasVariants(entity) && TrackEntityCatalog.hasAge(entity)) {
            suggestAgeSlugs(b);
        }

        return b.buildFuture();
    }

    /**
     * Adds adult and baby age filter slugs to the suggestion builder.
     *
     * @param b suggestion builder for an age-capable mob entity type
     */
    private static void suggestAgeSlugs(SuggestionsBuilder b) {
        b.suggest("adult");
        b.suggest("baby");
    }
}
