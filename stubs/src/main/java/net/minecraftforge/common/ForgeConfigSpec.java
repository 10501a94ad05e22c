// Stand-in for Forge's ForgeConfigSpec (host stub, not the real class): values by dotted path, loaded from a toml file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Host: sets a value by path ("anchors.maxAnchors"); a value of the wrong type or out of range leaves it as it was. */
    public boolean set(String path, Object value) {
        ConfigValue<?> target = values.get(path);
        return target != null && target.accept(value);
    }

    /** Host: every value back to its default. */
    public void reset() {
        values.values().forEach(ConfigValue::reset);
    }

    /** Host: resets, then reads the toml file if it exists; a missing key keeps its default. */
    public void load(Path file) {
        reset();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Config config = new TomlParser().parse(reader);
            values.keySet().forEach(path -> {
                Object value = config.get(path);
                if (value != null) {
                    set(path, value);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /** Comments only document the file; nothing here writes it. */
        public Builder comment(String... lines) {
            // The lines are discarded, unlike Forge, where they are attached to the next defined
            // value.
            return this;
        }

        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, v -> v instanceof Number n && n.longValue() >= min && n.longValue() <= max);
            values.put(key(name), value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            values.put(key(name), value);
            return value;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ForgeConfigSpec(values));
        }
    }

    public abstract static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> valid) {
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        abstract T convert(Object raw);

        boolean accept(Object raw) {
            if (!valid.test(raw)) {
                return false;
            }
            value = convert(raw);
            return true;
        }

        void reset() {
            value = defaultValue;
        }

        /**
         * Before any load this gives the default, unlike Forge, which throws an
         * IllegalStateException while the config is not loaded.
         */
        public T get() {
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, Predicate<Object> valid) {
            super(defaultValue, valid);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }

        @Override
        Boolean convert(Object raw) {
            return (Boolean) raw;
        }
    }
}
