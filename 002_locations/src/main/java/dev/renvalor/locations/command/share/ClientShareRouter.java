/*
 * Decides where each client-typed share subcommand goes. On an integrated host it calls the
 * matching ClientIntegratedShareForward method; otherwise it hands the context to
 * ClientLocationRouter.fallThroughToServer. The public methods differ only in which forward
 * handler they pass to route.
 */
package dev.renvalor.locations.command.share;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.command.location.ClientLocationAccess;
import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ClientShareRouter {
	private ClientShareRouter() {}

	public static int share(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		return route(context, ClientIntegratedShareForward::share);
	}

	public static int shareWithMessage(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		return route(context, ClientIntegratedShareForward::shareWithMessage);
	}

	public static int list(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		return route(context, ClientIntegratedShareForward::list);
	}

	public static int executeRemainder(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		return route(context, ClientIntegratedShareForward::executeRemainder);
	}

	private static int route(CommandContext<FabricClientCommandSource> context, IntegratedHandler integratedHandler) throws CommandSyntaxException {
		// Only when ClientLocationAccess reports an integrated host is the local handler run; any
		// other source falls through unchanged.
		if (ClientLocationAccess.isIntegratedHost(context.getSource())) {
			return integratedHandler.run(context);
		}

		return ClientLocationRouter.fallThroughToServer(context);
	}

	/**
	 * Lets route take method references that throw CommandSyntaxException, which a standard
	 * Function could not.
	 */
	@FunctionalInterface
	private interface IntegratedHandler {
		int run(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException;
	}
}
