/*
 * Pairs the active runtime mode with the capability flags that apply under it.
 */
package dev.renvalor.locations.backend;

import dev.renvalor.commons.runtime.RuntimeMode;

public record LocationRuntimeContext(RuntimeMode mode, BackendCapabilities capabilities) {
}
