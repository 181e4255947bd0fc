// Stand-in for Minecraft's BlockPos (not served by any registry here).
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(Vec3 position) {
        return new BlockPos(Mth.floor(position.x()), Mth.floor(position.y()), Mth.floor(position.z()));
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }
}
