/*
 * Runs the help command on either side and sends one two-line message built by HelpPresenter; the
 * server handler passes the server and caller, while the client handler passes nulls so the labels
 * stay translation keys.
 */
package dev.renvalor.locations.command.help;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Help {

    private Help() {}

    public static int executeServer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        Component message = HelpPresenter.message(source.getServer(), player);

        // Returning 1 reports one success to Brigadier; false keeps the reply from being broadcast
        // to operators.
        source.sendSuccess(() -> message, false);

        return 1;
    }

    public static int executeClient(CommandContext<FabricClientCommandSource> context) {
        Component message = HelpPresenter.message(null, null);

        context.getSource().sendFeedback(message);

        return 1;
    }
}
