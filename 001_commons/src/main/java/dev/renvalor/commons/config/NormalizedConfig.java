package dev.renvalor.commons.config;

/**
 * Result of config normalization.
 */
public record NormalizedConfig<T>(T data, boolean changed) {
}
