// Stand-in for Minecraft's CommandBuildContext (not served by any registry here): what argument
// types may look up while a tree is built.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;

public interface CommandBuildContext {
    static CommandBuildContext simple(HolderLookup.Provider registries, FeatureFlagSet features) {
        return new CommandBuildContext() {
        };
    }
}
