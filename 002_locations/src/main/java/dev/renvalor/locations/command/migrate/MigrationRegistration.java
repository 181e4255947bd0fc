/*
 * Builds the migrate branch: a one-word profile argument with suggestions runs the request, and a
 * second word either matches the literal "cancel" or is taken as the token for an upload. Because
 * Brigadier prefers a matching literal child over argument siblings, a token spelled "cancel"
 * always reaches the cancel handler.
 */
package dev.renvalor.locations.command.migrate;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class MigrationRegistration {
	private MigrationRegistration() {}

	/** Builds the {@code migrate} Brigadier subtree mounted under {@code /location}. */
	public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
		return ClientCommands.literal("migrate")
				.then(ClientCommands.argument("profile", StringArgumentType.word())
					.suggests(ClientMigration::suggestProfileNames)
					.executes(ClientMigration::requestMigration)
					.then(ClientCommands.literal("cancel")
							.executes(ClientMigration::cancelMigration))
					.then(ClientCommands.argument("token", StringArgumentType.word())
							.executes(ClientMigration::uploadMigration)));
	}
}
