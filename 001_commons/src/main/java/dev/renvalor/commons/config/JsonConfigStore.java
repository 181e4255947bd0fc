/*
 * Loads one typed config object from a JSON file, caches it, and writes a repaired copy back when
 * needed. On the first get() the raw JSON tree can be edited by the preprocessor and topped up
 * with members from a bundled defaults resource before Gson turns it into T. The result always
 * passes through the normalizer. The file is rewritten when it was missing, unreadable, empty or
 * changed along the way. save() and reload() update or clear the same cache, and every public
 * method is synchronized on the store.
 */
package dev.renvalor.commons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * Generic JSON-backed config store with optional merging of missing members from bundled defaults.
 */
public final class JsonConfigStore<T> {
    /**
     * One pretty-printing Gson instance serves all reads and writes, so rewritten files come out
     * indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Class<T> type;
    private final Supplier<Path> pathSupplier;
    private final Supplier<T> defaultSupplier;
    private final ConfigNormalizer<T> normalizer;
    private final JsonPreprocessor preprocessor;
    private final ConfigErrorHandler errorHandler;
    private final String defaultsResourcePath;
    private final boolean mergeMissingFromDefaults;

    /**
     * Null means nothing is loaded yet; reload() clears it and save() replaces it, so later get()
     * calls return this object without touching the disk.
     */
    private T cachedData;

    private JsonConfigStore(Builder<T> builder) {
        this.type = builder.type;
        this.pathSupplier = builder.pathSupplier;
        this.defaultSupplier = builder.defaultSupplier;
        this.normalizer = builder.normalizer;
        this.preprocessor = builder.preprocessor;
        this.errorHandler = builder.errorHandler;
        this.defaultsResourcePath = builder.defaultsResourcePath;
        this.mergeMissingFromDefaults = builder.mergeMissingFromDefaults;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    /**
     * Falls back in a fixed order: the file on disk, then the bundled defaults resource, then
     * defaultSupplier. Whichever is chosen is normalized before it is cached.
     */
    public synchronized T get() {
        if (cachedData != null) {
            return cachedData;
        }

        Path file = pathSupplier.get();
        T loaded = null;
        boolean shouldRewrite = false;

        // A missing file leaves loaded null, so the defaults are used and written out as a new
        // file.
        if (Files.exists(file)) {
            try {
                String rawJson = Files.readString(file);
                JsonElement root = JsonParser.parseString(rawJson);

                if (root != null && root.isJsonObject()) {
                    JsonObject rootObject = root.getAsJsonObject();
                    // The preprocessor sees the user's tree before defaults are merged in. Its
                    // edits reach the result because rootObject is the same object that is
                    // deserialized below.
                    shouldRewrite = preprocessor.process(rootObject) || shouldRewrite;

                    // Members are merged into the parsed tree only when the root is a JSON object;
                    // other roots go straight to Gson.
                    if (mergeMissingFromDefaults) {
                        JsonObject defaultsRoot = loadDefaultsRootFromAssets();
                        if (defaultsRoot != null) {
                            shouldRewrite = mergeMissingMembers(rootObject, defaultsRoot) || shouldRewrite;
                        }
                    }
                }

                loaded = GSON.fromJson(root, type);
            } catch (Exception e) {
                // Any exception counts here, including malformed JSON or a type mismatch. The
                // broken file is then overwritten with defaults.
                errorHandler.onError("Failed to load config at " + file + "; using defaults", e);
                shouldRewrite = true;
            }
        } else {
            shouldRewrite = true;
        }

        if (loaded == null) {
            // An empty file or a bare null also gets the defaults written in its place.
            loaded = loadDefaultsFromAssets();
            shouldRewrite = true;
        }
        if (loaded == null) {
            loaded = defaultSupplier.get();
        }

        // The normalizer's changed flag alone is enough to trigger a save, even when the file
        // itself was valid.
        NormalizedConfig<T> normalized = normalizer.normalize(loaded);
        cachedData = normalized.data();

        // The rewrite serializes the typed object, not the raw text. The file therefore ends up
        // holding only what T's fields carry.
        if (shouldRewrite || normalized.changed()) {
            save(cachedData);
        }
        return cachedData;
    }

    /**
     * Builds defaults the same way get() does, but ignores the file and cache. It returns a JSON
     * round-trip copy, so callers can mutate it without affecting the normalizer's result.
     */
    public synchronized T defaults() {
        T loadedDefaults = loadDefaultsFromAssets();
        if (loadedDefaults == null) {
            loadedDefaults = defaultSupplier.get();
        }
        NormalizedConfig<T> normalizedDefaults = normalizer.normalize(loadedDefaults);
        return deepCopy(normalizedDefaults.data());
    }

    public synchronized void reload() {
        cachedData = null;
    }

    /**
     * On success the saved object also becomes the cached value. Only IOException is reported; it
     * yields false and leaves the cache unchanged.
     */
    public synchronized boolean save(T data) {
        try {
            Path file = pathSupplier.get();
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
            cachedData = data;
            return true;
        } catch (IOException e) {
            errorHandler.onError("Failed to save config at " + pathSupplier.get(), e);
            return false;
        }
    }

    /**
     * Returns null when no resource path is set, the resource is absent, or reading fails. get()
     * and defaults() then fall through to defaultSupplier.
     */
    private T loadDefaultsFromAssets() {
        if (defaultsResourcePath == null || defaultsResourcePath.isBlank()) {
            return null;
        }

        // Resolves the resource through the class loader that loaded JsonConfigStore.
        try (InputStream in = JsonConfigStore.class.getClassLoader().getResourceAsStream(defaultsResourcePath)) {
            if (in == null) {
                return null;
            }

            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return GSON.fromJson(reader, type);
            }
        } catch (Exception e) {
            errorHandler.onError("Failed to load defaults from assets path " + defaultsResourcePath, e);
            return null;
        }
    }

    /**
     * Reads the same resource as a raw tree, for member merging rather than deserialization.
     * Non-object roots yield null, which skips the merge.
     */
    private JsonObject loadDefaultsRootFromAssets() {
        if (defaultsResourcePath == null || defaultsResourcePath.isBlank()) {
            return null;
        }

        try (InputStream in = JsonConfigStore.class.getClassLoader().getResourceAsStream(defaultsResourcePath)) {
            if (in == null) {
                return null;
            }

            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                return root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
            }
        } catch (Exception e) {
            errorHandler.onError("Failed to load defaults root from assets path " + defaultsResourcePath, e);
            return null;
        }
    }

    /**
     * Adds only absent or JSON-null keys and recurses into nested objects; existing values are
     * never replaced. Example: target {"a":1,"b":{"x":1}} with defaults
     * {"a":2,"b":{"x":2,"y":3},"c":4} gains b.y=3 and c=4, keeps a=1, and returns true.
     */
    private boolean mergeMissingMembers(JsonObject target, JsonObject defaults) {
        boolean changed = false;

        for (String key : defaults.keySet()) {
            JsonElement defaultsValue = defaults.get(key);
            JsonElement targetValue = target.get(key);

            if (targetValue == null || targetValue.isJsonNull()) {
                // A deep copy keeps the target from sharing mutable elements with the defaults
                // tree.
                target.add(key, defaultsValue.deepCopy());
                changed = true;
                continue;
            }

            // Recursion happens only when both sides are objects. A type mismatch, such as an
            // array against an object, keeps the user's value.
            if (targetValue.isJsonObject() && defaultsValue != null && defaultsValue.isJsonObject()) {
                changed = mergeMissingMembers(targetValue.getAsJsonObject(), defaultsValue.getAsJsonObject()) || changed;
            }
        }

        return changed;
    }

    /**
     * Copies by serializing to a Gson tree and reading it back, so the copy holds only what Gson
     * serializes for T.
     */
    private T deepCopy(T value) {
        JsonElement tree = GSON.toJsonTree(value, type);
        return GSON.fromJson(tree, type);
    }

    @FunctionalInterface
    public interface JsonPreprocessor {
        /**
         * Reports no change, so by itself it never forces a rewrite.
         */
        JsonPreprocessor NO_OP = root -> false;

        boolean process(JsonObject root);
    }

    @FunctionalInterface
    public interface ConfigNormalizer<T> {
        NormalizedConfig<T> normalize(T config);
    }

    @FunctionalInterface
    public interface ConfigErrorHandler {
        /**
         * Prints the message and the exception's message only, without a stack trace.
         */
        ConfigErrorHandler STDERR = (message, error) ->
                System.err.println("[commons-config] " + message + ": " + error.getMessage());

        void onError(String message, Exception error);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private Supplier<Path> pathSupplier;
        private Supplier<T> defaultSupplier;
        private ConfigNormalizer<T> normalizer;
        private JsonPreprocessor preprocessor = JsonPreprocessor.NO_OP;
        private ConfigErrorHandler errorHandler = ConfigErrorHandler.STDERR;
        private String defaultsResourcePath;
        private boolean mergeMissingFromDefaults;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> configPath(Supplier<Path> pathSupplier) {
            this.pathSupplier = pathSupplier;
            return this;
        }

        public Builder<T> defaultSupplier(Supplier<T> defaultSupplier) {
            this.defaultSupplier = defaultSupplier;
            return this;
        }

        public Builder<T> normalizer(ConfigNormalizer<T> normalizer) {
            this.normalizer = normalizer;
            return this;
        }

        public Builder<T> preprocessor(JsonPreprocessor preprocessor) {
            this.preprocessor = preprocessor;
            return this;
        }

        public Builder<T> errorHandler(ConfigErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder<T> defaultsResourcePath(String defaultsResourcePath) {
            this.defaultsResourcePath = defaultsResourcePath;
            return this;
        }

        public Builder<T> mergeMissingFromDefaults(boolean enabled) {
            this.mergeMissingFromDefaults = enabled;
            return this;
        }

        /**
         * The path supplier, default supplier and normalizer must all be set; the preprocessor and
         * error handler already have defaults.
         */
        public JsonConfigStore<T> build() {
            if (pathSupplier == null) {
                throw new IllegalStateException("pathSupplier is required");
            }
            if (defaultSupplier == null) {
                throw new IllegalStateException("defaultSupplier is required");
            }
            if (normalizer == null) {
                throw new IllegalStateException("normalizer is required");
            }
            return new JsonConfigStore<>(this);
        }
    }
}
