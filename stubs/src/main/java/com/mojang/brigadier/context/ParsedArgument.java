// Stand-in for Brigadier (not served by any registry here): a parsed argument value.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(T getResult) {
}
