// Stand-in for Brigadier (not served by any registry here): the completions offered for a text.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All suggestions of the parts, each text once, in the order first offered. */
    public static Suggestions merge(String command, Collection<Suggestions> parts) {
        Map<String, Suggestion> merged = new LinkedHashMap<>();
        for (Suggestions part : parts) {
            for (Suggestion suggestion : part.list) {
                merged.putIfAbsent(suggestion.start() + ":" + suggestion.getText(), suggestion);
            }
        }
        return new Suggestions(new ArrayList<>(merged.values()));
    }
}
