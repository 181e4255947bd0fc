/*
 * Builds two parallel share command trees: one for the server dispatcher, whose executions and
 * suggestions go to Share, and one for the client dispatcher, whose executions go to
 * ClientShareRouter. Both accept send with a name, a player and an optional message, a list
 * literal, and a greedy remainder for any other text.
 */
package dev.renvalor.locations.command.share;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Builds the brigadier command nodes for all {@code /location share*} subcommands.
 */
public final class ShareRegistration {
	private ShareRegistration() {}

	/**
	 * A greedy remainder argument sits beside the send and list literals; brigadier prefers a
	 * matching literal, so remainder only catches other words such as cancel or accept.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
		return Commands.literal("share")
			.then(buildSendNode())
			.then(Commands.literal("list")
				.executes(Share::list))
			.then(Commands.argument("remainder", StringArgumentType.greedyString())
				.suggests(Share::suggestNoShareRemainder)
				.executes(Share::executeRemainder));
	}

	/**
	 * Same shape as the server tree, but the remainder offers no suggestions and the result is
	 * built into a node rather than returned as a builder.
	 */
	public static CommandNode<FabricClientCommandSource> clientNode() {
		return ClientCommands.literal("share")
			.then(buildClientSendNode())
			.then(ClientCommands.literal("list")
				.executes(ClientShareRouter::list))
			.then(ClientCommands.argument("remainder", StringArgumentType.greedyString())
				.suggests((ctx, builder) -> Suggestions.empty())
				.executes(ClientShareRouter::executeRemainder))
			.build();
	}

	// ---- server-side send subtree ----

	private static LiteralArgumentBuilder<CommandSourceStack> buildSendNode() {
		// Execution is attached at both player and message, so the message is optional; the greedy
		// message node is what lets extra words after the player parse.
		return Commands.literal("send")
			.then(Commands.argument("name", StringArgumentType.word())
				.suggests(Share::suggestShareableLocations)
				.then(Commands.argument("player", StringArgumentType.word())
					.suggests(Share::suggestShareTargets)
					.executes(Share::share)
					.then(Commands.argument("message", StringArgumentType.greedyString())
						.executes(Share::shareWithMessage))));
	}

	// ---- client-side send subtree ----

	private static LiteralArgumentBuilder<FabricClientCommandSource> buildClientSendNode() {
		return ClientCommands.literal("send")
			.then(ClientCommands.argument("name", StringArgumentType.word())
				.then(ClientCommands.argument("player", StringArgumentType.word())
					.executes(ClientShareRouter::share)
					.then(ClientCommands.argument("message", StringArgumentType.greedyString())
						.executes(ClientShareRouter::shareWithMessage))));
	}
}
