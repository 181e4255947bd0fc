// Stand-in for Minecraft's WorldCoordinates (not served by any registry here).
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    @Override
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 base = source.getPosition();
        return BlockPos.containing(x.get(base.x()), y.get(base.y()), z.get(base.z()));
    }
}
