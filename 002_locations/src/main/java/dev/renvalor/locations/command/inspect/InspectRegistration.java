/*
 * Adds an "inspect" node with three argument-less subcommands, mob, furthest_mob and biome_search,
 * under a location node supplied by the caller. The server tree runs the Inspect handlers, while
 * the client tree sends the same three words to ClientLocationRouter, so both sides offer
 * identical command paths.
 */
package dev.renvalor.locations.command.inspect;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class InspectRegistration
{
	private InspectRegistration()
	{
	}

	/**
	 * The node is added as a child of the given builder, so it must be called before that builder
	 * is registered.
	 */
	public static void attachServer(LiteralArgumentBuilder<CommandSourceStack> location)
	{
		location.then(serverNode());
	}

	public static void attachClient(LiteralArgumentBuilder<FabricClientCommandSource> location)
	{
		location.then(clientNode());
	}

	private static LiteralArgumentBuilder<CommandSourceStack> serverNode()
	{
		return Commands.literal("inspect")
			.then(Commands.literal("mob").executes(Inspect::mob))
			.then(Commands.literal("furthest_mob").executes(Inspect::furthestMob))
			.then(Commands.literal("biome_search").executes(Inspect::biomeSearch));
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> clientNode()
	{
		return ClientCommands.literal("inspect")
			.then(ClientCommands.literal("mob").executes(ClientLocationRouter::inspectMob))
			.then(ClientCommands.literal("furthest_mob").executes(ClientLocationRouter::inspectFurthestMob))
			.then(ClientCommands.literal("biome_search").executes(ClientLocationRouter::inspectBiomeSearch));
	}
}
