// Stand-in for Brigadier (not served by any registry here): marks a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
