// Stand-in for Minecraft's ComponentContents (not served by any registry here).
package net.minecraft.network.chat.contents;

public interface ComponentContents {
    /** The text of this part alone, resolved with the local language. */
    String resolve();
}
