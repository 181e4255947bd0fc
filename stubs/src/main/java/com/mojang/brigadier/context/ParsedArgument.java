// Stand-in for Brigadier (not served by any registry here): a parsed argument value and its span.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
