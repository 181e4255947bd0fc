// Stand-in for Minecraft's UserWhiteListEntry (not served by any registry here).
package net.minecraft.server.players;

public class UserWhiteListEntry {
    private final NameAndId user;

    public UserWhiteListEntry(NameAndId user) {
        this.user = user;
    }

    public NameAndId getUser() {
        return user;
    }
}
