/*
 * Sends command feedback. The default methods wrap a translation key and its arguments in Format's
 * success or error styling, then hand the result to the abstract senders.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.locations.utils.Format;

import net.minecraft.network.chat.Component;

public interface MessagePort {
  void sendSuccess(Component message);

  void sendFailure(Component message);

  default void sendTranslatableSuccess(String key, Object... args) {
    sendSuccess(Format.successMessage(Component.translatable(key, args)));
  }

  default void sendTranslatableFailure(String key, Object... args) {
    sendFailure(Format.errorMessage(Component.translatable(key, args)));
  }
}
