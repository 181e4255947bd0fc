// Stand-in for Minecraft's UserWhiteList (not served by any registry here): the whitelisted players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserWhiteList {
    private final List<UserWhiteListEntry> entries = new ArrayList<>();

    public Collection<UserWhiteListEntry> getEntries() {
        return entries;
    }

    public void add(NameAndId user) {
        // An id already listed keeps its old entry here; the game replaces it.
        if (!isWhiteListed(user)) {
            entries.add(new UserWhiteListEntry(user));
        }
    }

    public void remove(NameAndId user) {
        entries.removeIf(entry -> entry.getUser().id().equals(user.id()));
    }

    public boolean isWhiteListed(NameAndId user) {
        return entries.stream().anyMatch(entry -> entry.getUser().id().equals(user.id()));
    }
}
