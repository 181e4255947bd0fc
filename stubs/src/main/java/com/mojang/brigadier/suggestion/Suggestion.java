// Stand-in for Brigadier (not served by any registry here): one completion offered from a position.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(int start, String getText, Message getTooltip) {
}
