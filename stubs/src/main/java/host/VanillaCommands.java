// Host example (a stand-in for Minecraft's own commands, not part of the mod): the few vanilla
// commands a player has that the mod's jobs need: tp, execute in ... run tp, summon, kill, op,
// deop and whitelist.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

final class VanillaCommands {
    private static final SimpleCommandExceptionType UNKNOWN_DIMENSION =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown dimension"));
    private static final SimpleCommandExceptionType SUMMON_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));

    private VanillaCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, Game game) {
        // Only "tp <position>" for the player running it exists here; vanilla tp also takes entity
        // targets, a destination entity, decimal coordinates and rotation.
        dispatcher.register(Commands.literal("tp")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("location", BlockPosArgument.blockPos())
                        .executes(context -> teleport(context, context.getSource().getLevel()))));
        // Only the single chain "execute in <dimension> run tp @s <position>" exists here, whereas
        // vanilla execute has many subcommands and runs any command after "run".
        dispatcher.register(Commands.literal("execute")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("in")
                        .then(Commands.argument("dimension", new IdArgument())
                                .then(Commands.literal("run")
                                        .then(Commands.literal("tp")
                                                .then(Commands.literal("@s")
                                                        .then(Commands.argument("location", BlockPosArgument.blockPos())
                                                                .executes(context -> teleport(context, dimension(context))))))))));
        // The trailing options are whitespace-separated words passed to applyOption, where vanilla
        // summon takes NBT data instead.
        dispatcher.register(Commands.literal("summon")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("entity", new IdArgument())
                        .suggests(VanillaCommands::suggestEntities)
                        .executes(context -> summon(context, false, ""))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> summon(context, true, ""))
                                .then(Commands.argument("options", StringArgumentType.greedyString())
                                        .executes(context -> summon(context, true, StringArgumentType.getString(context, "options")))))));
        // Only a player can run kill here and it takes no targets; vanilla kill with no argument
        // kills the source entity of any kind and also accepts targets.
        dispatcher.register(Commands.literal("kill")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(context -> {
                    game.kill(context.getSource().getPlayerOrException());
                    return 1;
                }));
        // op and deop take a single name here and always report success; vanilla takes profiles or
        // selectors and fails with a "Nothing changed" error when the player already is or is not
        // an operator.
        dispatcher.register(Commands.literal("op")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.argument("targets", StringArgumentType.word())
                        .executes(context -> operator(context, game, true))));
        dispatcher.register(Commands.literal("deop")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.argument("targets", StringArgumentType.word())
                        .executes(context -> operator(context, game, false))));
        // Only on, off, add and remove exist here and none fail when nothing changes; vanilla
        // whitelist also has list and reload and reports an error for an unchanged state or entry.
        dispatcher.register(Commands.literal("whitelist")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.literal("on").executes(context -> whitelist(context, game, true)))
                .then(Commands.literal("off").executes(context -> whitelist(context, game, false)))
                .then(Commands.literal("add").then(Commands.argument("targets", StringArgumentType.word())
                        .executes(context -> whitelistEntry(context, game, true))))
                .then(Commands.literal("remove").then(Commands.argument("targets", StringArgumentType.word())
                        .executes(context -> whitelistEntry(context, game, false)))));
    }

    private static ServerLevel dimension(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceKey<net.minecraft.world.level.Level> key =
                ResourceKey.create(Registries.DIMENSION, context.getArgument("dimension", Identifier.class));
        ServerLevel level = context.getSource().getServer().getLevel(key);
        if (level == null) {
            throw UNKNOWN_DIMENSION.create();
        }
        return level;
    }

    private static int teleport(CommandContext<CommandSourceStack> context, ServerLevel level) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        BlockPos pos = BlockPosArgument.getBlockPos(context, "location");
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        context.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getGameProfile().name() + " to "
                + (pos.getX() + 0.5) + ", " + pos.getY() + ", " + (pos.getZ() + 0.5)), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> context, boolean atPos, String options) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(context.getArgument("entity", Identifier.class)).orElse(null);
        Entity entity = type == null ? null : type.create(source.getLevel());
        if (entity == null) {
            throw SUMMON_FAILED.create();
        }
        // With no position given, the entity goes to the centre of the block containing the
        // source, while vanilla summon uses the source's exact position.
        BlockPos pos = atPos ? BlockPosArgument.getBlockPos(context, "pos") : BlockPos.containing(source.getPosition());
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        for (String option : options.trim().split("\\s+")) {
            if (!option.isEmpty() && !entity.applyOption(option)) {
                source.sendFailure(Component.literal("Unknown option for " + entity.getName().getString() + ": " + option).withStyle(ChatFormatting.RED));
                return 0;
            }
        }
        source.getLevel().addFreshEntity(entity);
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestEntities(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> BuiltInRegistries.ENTITY_TYPE.getValue(id).canSummon())
                .map(Identifier::toString)
                .filter(id -> id.startsWith(builder.getRemaining()) || id.startsWith("minecraft:" + builder.getRemaining()))
                .forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static NameAndId user(CommandContext<CommandSourceStack> context) {
        String name = StringArgumentType.getString(context, "targets");
        ServerPlayer online = context.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (online != null) {
            return new NameAndId(online.getUUID(), online.getGameProfile().name());
        }
        return Game.user(name);
    }

    private static int operator(CommandContext<CommandSourceStack> context, Game game, boolean op) {
        NameAndId user = user(context);
        MinecraftServer server = context.getSource().getServer();
        if (op) {
            server.getPlayerList().op(user);
        } else {
            server.getPlayerList().deop(user);
        }
        game.saveLists();
        ServerPlayer online = server.getPlayerList().getPlayer(user.id());
        if (online != null) {
            game.sendCommands(online);
        }
        context.getSource().sendSuccess(() -> Component.literal(op ? "Made " + user.name() + " a server operator"
                : "Made " + user.name() + " no longer a server operator"), true);
        return 1;
    }

    private static int whitelist(CommandContext<CommandSourceStack> context, Game game, boolean on) {
        context.getSource().getServer().getPlayerList().setUsingWhiteList(on);
        game.saveLists();
        context.getSource().sendSuccess(() -> Component.literal("Whitelist is now turned " + (on ? "on" : "off")), true);
        return 1;
    }

    private static int whitelistEntry(CommandContext<CommandSourceStack> context, Game game, boolean add) {
        NameAndId user = user(context);
        if (add) {
            context.getSource().getServer().getPlayerList().getWhiteList().add(user);
        } else {
            context.getSource().getServer().getPlayerList().getWhiteList().remove(user);
        }
        game.saveLists();
        context.getSource().sendSuccess(() -> Component.literal((add ? "Added " : "Removed ") + user.name()
                + (add ? " to" : " from") + " the whitelist"), true);
        return 1;
    }

    /** A namespaced id such as minecraft:the_nether or cat. */
    private static final class IdArgument implements ArgumentType<Identifier> {
        private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

        @Override
        public Identifier parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            Identifier id = Identifier.tryParse(reader.readWord());
            if (id == null) {
                reader.setCursor(start);
                throw INVALID.createWithContext(reader);
            }
            return id;
        }
    }
}
