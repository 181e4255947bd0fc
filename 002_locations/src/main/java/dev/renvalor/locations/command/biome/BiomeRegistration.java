/*
 * Builds the server-side biome command tree with a start branch of nested biome word arguments and
 * a stop branch.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class BiomeRegistration {

    private BiomeRegistration() {}

    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        // Every argument node gets executes, so start runs with one biome up to the slot count.
        // argIndex lets suggestions differ per slot.
        return Commands.literal("biome")
                .then(Commands.literal("start")
                        .then(BiomeCommandNodes.nestedBiomeArgs((name, argIndex) -> Commands.argument(name, StringArgumentType.word())
                                .suggests((context, builder) -> BiomeVariants.suggestBiomeTypes(context, builder, argIndex))
                                .executes(ServerBiomeManager::start))))
                .then(Commands.literal("stop").executes(ServerBiomeManager::stop));
    }
}
