// Stand-in for Minecraft's PlainTextContents (not served by any registry here): literal text.
package net.minecraft.network.chat.contents;

public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String resolve() {
        return text;
    }
}
