/*
 * Validates and normalizes string config options against a fixed set of allowed values. Every
 * lookup first trims and lower-cases the input, then consults a map of normalized values. Invalid
 * input becomes either the default or null, depending on which method the caller uses.
 */
package dev.renvalor.commons.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Normalizes string-backed config options through one shared parsing and normalization path.
 */
public final class StringOptionSet {
	private final List<String> values;
	private final String defaultValue;
	private final Map<String, String> normalizedToCanonical;

	/**
	 * By the time they arrive here, values are already normalized by of(). The default is
	 * normalized and must match one of them, or construction fails.
	 */
	private StringOptionSet(List<String> values, String defaultValue) {
		this.values = List.copyOf(values);
		this.defaultValue = normalize(defaultValue);
		this.normalizedToCanonical = new LinkedHashMap<>();
		for (String value : values) {
			String canonical = normalize(value);
			this.normalizedToCanonical.put(canonical, canonical);
		}
		if (!this.normalizedToCanonical.containsKey(this.defaultValue)) {
			throw new IllegalArgumentException("defaultValue must be one of the provided values");
		}
	}

	/**
	 * Null entries are dropped, so an array holding only nulls leaves no valid value and the
	 * default check throws. Entries that differ only in case or spacing remain duplicated in
	 * values() but collapse to a single map key.
	 */
	public static StringOptionSet of(String defaultValue, String... values) {
		if (values == null || values.length == 0) {
			throw new IllegalArgumentException("values must not be empty");
		}
		List<String> list = Arrays.stream(values)
			.filter(Objects::nonNull)
			.map(StringOptionSet::normalize)
			.toList();
		return new StringOptionSet(list, defaultValue);
	}

	public List<String> values() {
		return values;
	}

	public boolean isValid(String rawValue) {
		if (rawValue == null) {
			return false;
		}
		return normalizedToCanonical.containsKey(normalize(rawValue));
	}

	/**
	 * For example, with of("off", "Off", "On"): " ON " returns "on", while "maybe" and null both
	 * return "off".
	 */
	public String normalizeOrDefault(String rawValue) {
		if (!isValid(rawValue)) {
			return defaultValue;
		}
		return normalizedToCanonical.get(normalize(rawValue));
	}

	/**
	 * Unlike normalizeOrDefault, this returns null for null, blank or unknown input, so the caller
	 * can tell that no valid choice was given.
	 */
	public String normalizeOrNull(String rawValue) {
		if (rawValue == null || rawValue.isBlank()) {
			return null;
		}
		if (!isValid(rawValue)) {
			return null;
		}
		return normalizedToCanonical.get(normalize(rawValue));
	}

	/**
	 * Null becomes an empty string, so normalizing never throws.
	 */
	private static String normalize(String value) {
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
	}
}
