/*
 * Implements the client-side profile subcommands. Each one reads the profile names from
 * ClientProfileLocationStore and the active profile from ClientConfig, writes any changes back,
 * and replies with chat feedback or errors. Every handler first passes ensureProfileCrud, which
 * stops while the handshake is still awaiting a response and throws an unknown-command error when
 * profile access is denied. Names are matched ignoring case through resolveExistingProfileName,
 * and the stored spelling is used after that. The config's activeProfile is the shared state: add
 * sets it when it is empty, rename carries it over, switch replaces it and remove moves it to
 * another profile.
 */
package dev.renvalor.locations.command.profile;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.ChatConfirmationPrompt;
import dev.renvalor.locations.utils.Format;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ProfileManager {
    private ProfileManager() {
    }

    /**
     * Returns 0 while the handshake is pending. Otherwise it prints a heading, then either the
     * empty message or one row per profile in case-insensitive order, with a location count loaded
     * from the store for each profile.
     */
    public static int list(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        ClientConfig.Data config = ClientConfig.load();
        List<String> profiles = ProfilePresenter.sortedProfileNames();
        context.getSource().sendFeedback(ProfilePresenter.listHeading(config));

        if (profiles.isEmpty()) {
            context.getSource().sendFeedback(ProfilePresenter.listEmpty(config));
            return 1;
        }

        String active = config.activeProfile;
        for (String profileName : profiles) {
            int count = ClientProfileLocationStore.load(profileName).size();
            // The null check comes first because no profile may be active yet, and the comparison
            // ignores case like every other name lookup here.
            boolean isActive = active != null && active.equalsIgnoreCase(profileName);
            boolean migrated = ProfilePresenter.isProfileMigrated(profileName);
            context.getSource().sendFeedback(ProfilePresenter.listRow(config, profileName, count, isActive, migrated));
        }
        return 1;
    }

    /**
     * Trims the argument, validates it and rejects a name that already exists in any casing. It
     * then saves an empty location list, which creates the profile. Example: with "Home" stored,
     * adding "home" fails with already_exists.
     */
    public static int add(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        String profileName = StringArgumentType.getString(context, "name").trim();
        if (!isValidProfileName(profileName)) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.invalid_name")));
            return 0;
        }

        List<String> existing = ClientProfileLocationStore.listProfileNames();
        if (existing.stream().anyMatch(name -> name.equalsIgnoreCase(profileName))) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.already_exists", profileName)));
            return 0;
        }

        ClientProfileLocationStore.save(profileName, List.of());
        ClientConfig.Data config = ClientConfig.load();
        // The first profile created while none is active becomes active. An existing active
        // profile is left as it is.
        if (config.activeProfile == null || config.activeProfile.isBlank()) {
            config.activeProfile = profileName;
            ClientConfig.save(config);
        }

        context.getSource().sendFeedback(Format.successMessage(Component.translatable("locations.profile.added", profileName)));
        return 1;
    }

    /**
     * Only the new name is validated. The old name just has to resolve to a stored profile, and
     * the stored spelling of that profile is used from then on.
     */
    public static int rename(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        String oldNameArg = StringArgumentType.getString(context, "oldName").trim();
        String newNameArg = StringArgumentType.getString(context, "newName").trim();

        if (!isValidProfileName(newNameArg)) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.invalid_name")));
            return 0;
        }

        List<String> profiles = ClientProfileLocationStore.listProfileNames();
        String oldName = resolveExistingProfileName(oldNameArg, profiles);
        if (oldName == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.not_found", oldNameArg)));
            return 0;
        }

        // Any other existing name that matches ignoring case is rejected.
        if (profiles.stream().anyMatch(name -> !name.equals(oldName) && name.equalsIgnoreCase(newNameArg))) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.already_exists", newNameArg)));
            return 0;
        }

        // A rename that changes only case, such as "Home" to "home", reports success but leaves
        // the store and config as they are, so the stored casing stays.
        if (oldName.equalsIgnoreCase(newNameArg)) {
            context.getSource().sendFeedback(Format.successMessage(Component.translatable("locations.profile.renamed", oldName, newNameArg)));
            return 1;
        }

        // An IllegalStateException from the store is relayed as the error text, and the config is
        // left untouched.
        try {
            ClientProfileLocationStore.rename(oldName, newNameArg);
        } catch (IllegalStateException exception) {
            context.getSource().sendError(Format.errorMessage(exception.getMessage()));
            return 0;
        }

        // The active profile follows the rename so that it still names a stored profile. The
        // config is saved even when the renamed profile was not active.
        ClientConfig.Data config = ClientConfig.load();
        if (config.activeProfile != null && config.activeProfile.equalsIgnoreCase(oldName)) {
            config.activeProfile = newNameArg;
        }
        ClientConfig.save(config);

        context.getSource().sendFeedback(Format.successMessage(Component.translatable("locations.profile.renamed", oldName, newNameArg)));
        return 1;
    }

    /**
     * The name is neither trimmed nor validated here. It only has to match a stored profile
     * ignoring case, and the stored spelling is the one written as active.
     */
    public static int switchProfile(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        String profileName = StringArgumentType.getString(context, "name");
        String resolved = resolveExistingProfileName(profileName, ClientProfileLocationStore.listProfileNames());

        if (resolved == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.not_found", profileName)));
            return 0;
        }

        ClientConfig.Data config = ClientConfig.load();
        config.activeProfile = resolved;
        ClientConfig.save(config);

        context.getSource().sendFeedback(Format.successMessage(Component.translatable("locations.profile.switched", resolved)));
        return 1;
    }

    /**
     * Deletes nothing. It sends a yes/no prompt whose yes action runs the confirm subcommand with
     * the resolved name.
     */
    public static int promptRemoveProfile(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        String profileName = StringArgumentType.getString(context, "name");
        String resolved = resolveExistingProfileName(profileName, ClientProfileLocationStore.listProfileNames());
        if (resolved == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.not_found", profileName)));
            return 0;
        }

        String yesCommand = "/location profile remove " + resolved + " confirm";
        Component question = Component.translatable("locations.profile.remove_confirm", resolved);
        context.getSource().sendFeedback(ChatConfirmationPrompt.yesNoQuestion(question, yesCommand));
        return 1;
    }

    /**
     * Resolves the name again against a fresh listing, so a confirm for a profile that no longer
     * exists reports not_found.
     */
    public static int confirmRemoveProfile(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        if (!ensureProfileCrud(context)) {
            return 0;
        }

        String profileName = StringArgumentType.getString(context, "name");
        List<String> profiles = ClientProfileLocationStore.listProfileNames();
        String resolved = resolveExistingProfileName(profileName, profiles);
        if (resolved == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.profile.not_found", profileName)));
            return 0;
        }

        ClientConfig.Data config = ClientConfig.load();
        if (config.activeProfile != null && config.activeProfile.equalsIgnoreCase(resolved)) {
            // The fallback is the first remaining name in the order the store lists them, not the
            // sorted order that list shows. Example: with the store listing [b, a, c] and b
            // active, removing b makes a active.
            List<String> remaining = profiles.stream().filter(existing -> !existing.equalsIgnoreCase(resolved)).toList();
            // When the active profile is removed, fall back to the first remaining profile.
            config.activeProfile = remaining.isEmpty() ? null : remaining.get(0);
        }
        // The config is written before the delete, so activeProfile has already moved off the
        // removed name when the delete runs.
        ClientConfig.save(config);
        ClientProfileLocationStore.delete(resolved);

        context.getSource().sendFeedback(Format.successMessage(Component.translatable("locations.profile.removed", resolved)));
        return 1;
    }

    /**
     * When access is denied it returns empty suggestions instead of throwing. Otherwise it passes
     * every stored name to the builder without filtering.
     */
    public static CompletableFuture<Suggestions> suggestProfileNames(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        if (!ClientProfileAccess.canAccessProfileCrud(context.getSource())) {
            return builder.buildFuture();
        }
        ClientProfileLocationStore.listProfileNames().forEach(builder::suggest);
        return builder.buildFuture();
    }

    /**
     * Turns a blank stored value into null, so callers only need a null check.
     */
    public static String activeProfile() {
        String active = ClientConfig.load().activeProfile;
        return active == null || active.isBlank() ? null : active;
    }

    /**
     * Returns null in two cases: the handshake is pending, or no profile is active, in which case
     * the user is also prompted to create one. Callers must stop when it returns null.
     */
    public static String requireActiveProfile(CommandContext<FabricClientCommandSource> context) {
        if (!ensureReadyForLocalCommands(context.getSource())) {
            return null;
        }
        String profile = activeProfile();
        if (profile == null) {
            sendMissingProfilePrompt(context.getSource());
            return null;
        }
        return profile;
    }

    /**
     * Only the AWAITING_RESPONSE status blocks. Every other status lets local commands run.
     */
    public static boolean ensureReadyForLocalCommands(FabricClientCommandSource source) {
        if (LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            source.sendFeedback(Format.infoMessage(Component.translatable("locations.profile.handshaking")));
            return false;
        }
        return true;
    }

    /**
     * Returns false only while the handshake is pending. Denied access is signalled by the thrown
     * exception instead, so Brigadier reports it as an unknown command.
     */
    private static boolean ensureProfileCrud(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        FabricClientCommandSource source = context.getSource();
        if (!ensureReadyForLocalCommands(source)) {
            return false;
        }
        if (ClientProfileAccess.canAccessProfileCrud(source)) {
            return true;
        }
        // Report an unknown command when profile CRUD isn't available.
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
    }

    /**
     * Prompts only when a player exists, no profile is active, the client is not hosting a
     * singleplayer server and the handshake has reported UNMODDED_SERVER.
     */
    public static void maybePromptForMissingProfile(Minecraft client) {
        if (client == null || client.player == null || activeProfile() != null || client.hasSingleplayerServer()) {
            return;
        }
        if (LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.UNMODDED_SERVER) {
            return;
        }

        client.player.sendSystemMessage(buildMissingProfilePrompt());
    }

    /**
     * Returns the first stored name that equals the argument ignoring case, or null when none
     * matches. The stored spelling is returned, not the argument.
     */
    public static String resolveExistingProfileName(String profileName, List<String> profiles) {
        return profiles.stream().filter(existingProfile -> existingProfile.equalsIgnoreCase(profileName)).findFirst().orElse(null);
    }

    private static void sendMissingProfilePrompt(FabricClientCommandSource source) {
        if (source == null) {
            return;
        }
        source.sendFeedback(buildMissingProfilePrompt());
    }

    /**
     * The yes link carries the command prefix "/location profile add " with no name after it. The
     * no link carries an empty command.
     */
    private static MutableComponent buildMissingProfilePrompt() {
        return Component.translatable("locations.profile.no_active")
                .append(Format.actionLink(Component.translatable("locations.label.yes").getString(), ChatFormatting.GREEN, "/location profile add ", false))
                .append(Format.literal(" "))
                .append(Format.actionLink(Component.translatable("locations.label.no").getString(), ChatFormatting.RED, "", false));
    }

    /**
     * Null, blank and over-64-character names are rejected before the pattern check. Lowercasing
     * with Locale.ROOT lets upper-case letters pass the lower-case pattern. Example: "Home_1"
     * passes, "my home" fails on the space, and a 65-character name fails on length.
     */
    public static boolean isValidProfileName(String profileName) {
        if (profileName == null || profileName.isBlank() || profileName.length() > 64) {
            return false;
        }
        return profileName.toLowerCase(Locale.ROOT).matches("[a-z0-9._-]+");
    }
}
