// Stand-in for Minecraft's horse colour Variant (not served by any registry here).
package net.minecraft.world.entity.animal.equine;

import java.util.Locale;

public enum Variant {
    WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
