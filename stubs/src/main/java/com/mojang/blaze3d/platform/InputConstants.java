// Stand-in for Minecraft's InputConstants (not served by any registry here): key codes; the host
// presses keys by name, so only the unbound key exists.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
