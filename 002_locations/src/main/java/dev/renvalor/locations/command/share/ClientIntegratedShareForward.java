/*
 * Replays share commands typed on the client against the singleplayer server. Each public entry
 * reads its brigadier arguments, rebuilds the matching "location share ..." command text and
 * passes it to runOnIntegratedServer. runOnIntegratedServer finds the integrated server and the
 * server-side copy of the local player, then queues a task that builds a command source for that
 * player and dispatches the text through the server's own command tree. Errors raised before
 * queuing go to the client source; parse failures inside the task go to the server source.
 */
package dev.renvalor.locations.command.share;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Routes client-side {@code /location share*} invocations to the server command
 * stack on the integrated singleplayer server.
 */
public final class ClientIntegratedShareForward {
	private ClientIntegratedShareForward() {}

	/**
	 * Rebuilds the send command from the two word arguments, e.g. name "base" and player "p2"
	 * become "location share send base p2".
	 */
	public static int share(CommandContext<FabricClientCommandSource> context) {
		String name = StringArgumentType.getString(context, "name");
		String targetPlayer = StringArgumentType.getString(context, "player");

		return runOnIntegratedServer(context, source ->
			executeOnServer(source, "location share send " + name + " " + targetPlayer)
		);
	}

	public static int shareWithMessage(CommandContext<FabricClientCommandSource> context) {
		String name   = StringArgumentType.getString(context, "name");
		String player = StringArgumentType.getString(context, "player");
		String message = StringArgumentType.getString(context, "message");

		// The message is a greedy argument, so it goes last and may hold spaces, which the server
		// parser reads back as its own greedy message.
		return runOnIntegratedServer(context, source ->
			executeOnServer(source, "location share send " + name + " " + player + " " + message)
		);
	}

	public static int list(CommandContext<FabricClientCommandSource> context) {
		return runOnIntegratedServer(context, source ->
			executeOnServer(source, "location share list")
		);
	}

	/**
	 * Everything after "share" is appended unchanged, so the server tree decides which subcommand
	 * it is.
	 */
	public static int executeRemainder(CommandContext<FabricClientCommandSource> context) {
		String remainder = StringArgumentType.getString(context, "remainder");

		return runOnIntegratedServer(context, source ->
			executeOnServer(source, "location share " + remainder)
		);
	}

	private static int runOnIntegratedServer(CommandContext<FabricClientCommandSource> context, ServerAction action) {
		Minecraft client = context.getSource().getClient();
		IntegratedServer server = client.getSingleplayerServer();
		ServerPlayer serverPlayer = resolveServerPlayer(client);

		// Returns 0 with an error when there is no singleplayer server or the local player is not
		// in its player list.
		if (server == null || serverPlayer == null) {
			context.getSource().sendError(Format.errorMessage(Component.translatable("locations.config.forward_unavailable")));
			return 0;
		}

		// The command runs later on the server's executor, so its outcome cannot reach the value
		// returned here.
		server.execute(() -> {
			CommandSourceStack source = serverPlayer.createCommandSourceStack();
			action.run(source);
		});

		// 1 means only that the task was queued.
		return 1;
	}

	private static int executeOnServer(CommandSourceStack source, String command) {
		try {
			CommandDispatcher<CommandSourceStack> dispatcher = source.getServer().getCommands().getDispatcher();
			ParseResults<CommandSourceStack> parseResults = dispatcher.parse(command, source);
			dispatcher.execute(parseResults);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Format.errorMessage(Component.literal(exception.getMessage())));
		}

		// Always 0; ServerAction.run is void, so the callers' lambdas discard this result.
		return 0;
	}

	private static @Nullable ServerPlayer resolveServerPlayer(Minecraft client) {
		if (client.player == null) {
			return null;
		}

		IntegratedServer server = client.getSingleplayerServer();
		if (server == null) {
			return null;
		}

		// Matched by UUID, so the result is null if the server's player list has no entry for the
		// client player's UUID.
		return server.getPlayerList().getPlayer(client.player.getUUID());
	}

	@FunctionalInterface
	private interface ServerAction {
		void run(CommandSourceStack source);
	}
}
