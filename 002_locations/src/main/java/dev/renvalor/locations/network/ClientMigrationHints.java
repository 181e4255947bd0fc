/*
 * Holds the last migration hint from the server and uses it to decide whether the client should
 * prompt about, offer or hide profile migration commands. The hint is one volatile field: update
 * writes it and reset clears it. Each query reads it once into a local, so a single call works
 * from one consistent hint. Every answer also depends on whether ClientProfileLocationStore lists
 * any local profiles.
 */
package dev.renvalor.locations.network;

import dev.renvalor.locations.data.ClientProfileLocationStore;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class ClientMigrationHints {
    @Nullable
    private static volatile MigrationHintPayload lastHint;

    private ClientMigrationHints() {}

    public static void update(@Nullable MigrationHintPayload hint) {
        lastHint = hint;
    }

    public static @Nullable MigrationHintPayload get() {
        return lastHint;
    }

    public static void reset() {
        lastHint = null;
    }

    /**
     * Until a hint arrives, the join prompt is shown by default.
     */
    public static boolean shouldShowMigrationJoinPrompt() {
        MigrationHintPayload hint = lastHint;
        return hint == null || hint.migrationPrompt();
    }

    /**
     * Offers migration only when local profiles exist. With no hint it offers by default. With a
     * hint it also needs allowMigration, no earlier migration and no server locations.
     */
    public static boolean shouldOfferMigrateCommands(@Nullable Minecraft client) {
        if (client == null || !hasLocalProfiles()) {
            return false;
        }
        MigrationHintPayload hint = lastHint;
        if (hint == null) {
            return true;
        }
        if (!hint.allowMigration()) {
            return false;
        }
        return !hint.hasMigrated() && !hint.hasServerLocations();
    }

    /**
     * Hides the subtree when there are no local profiles. It also hides it when the hint shows a
     * finished migration, existing server locations or migration not allowed. With profiles and no
     * hint, the subtree stays visible.
     */
    public static boolean shouldHideEntireProfileSubtree(@Nullable Minecraft client) {
        if (!hasLocalProfiles()) {
            return true;
        }
        MigrationHintPayload hint = lastHint;
        if (hint == null) {
            return false;
        }
        if (hint.hasMigrated() || hint.hasServerLocations()) {
            return true;
        }
        return !hint.allowMigration();
    }

    private static boolean hasLocalProfiles() {
        return !ClientProfileLocationStore.listProfileNames().isEmpty();
    }
}
