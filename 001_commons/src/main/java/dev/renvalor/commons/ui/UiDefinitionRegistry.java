/*
 * Stores definitions in registration order, de-duplicated by the id that the supplied selector
 * extracts, and returns filtered, sorted copies on demand.
 */
package dev.renvalor.commons.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

/** Small generic registry keyed by id; registering an id again replaces the earlier definition. */
public final class UiDefinitionRegistry<T> {
	private final Function<T, String> idSelector;
	/**
	 * A copy-on-write list lets list() iterate a snapshot while another thread registers.
	 */
	private final CopyOnWriteArrayList<T> definitions = new CopyOnWriteArrayList<>();

	public UiDefinitionRegistry(Function<T, String> idSelector) {
		this.idSelector = Objects.requireNonNull(idSelector, "idSelector");
	}

	public void register(T definition) {
		Objects.requireNonNull(definition, "definition");
		String id = idSelector.apply(definition);
		// Removing the old entry before adding means a replaced definition moves to the end of the
		// stored order.
		definitions.removeIf(existing -> idSelector.apply(existing).equals(id));
		definitions.add(definition);
	}

	/**
	 * Builds a new mutable list on every call, so callers may modify it without affecting the
	 * registry.
	 */
	public List<T> list(Predicate<T> filter, Comparator<T> order) {
		Objects.requireNonNull(filter, "filter");
		Objects.requireNonNull(order, "order");
		List<T> matching = new ArrayList<>();
		for (T definition : definitions) {
			if (filter.test(definition)) {
				matching.add(definition);
			}
		}
		matching.sort(order);
		return matching;
	}
}
