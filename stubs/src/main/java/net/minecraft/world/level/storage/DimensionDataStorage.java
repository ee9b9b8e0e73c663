// Stand-in for Minecraft (the host program): loads SavedData from <world>/data/<name>.dat and writes
// the dirty ones back. The file is a plain properties file, each value tagged with its type.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> read(factory, key));
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            Properties properties = new Properties();
            // Tags each value with its class's initial: a double 2.5 becomes D:2.5.
            data.save(new CompoundTag(), REGISTRIES).values().forEach((key, value) ->
                    properties.setProperty(key, value.getClass().getSimpleName().charAt(0) + ":" + value));
            try {
                Files.createDirectories(folder);
                try (Writer writer = Files.newBufferedWriter(file(name))) {
                    properties.store(writer, name);
                }
            } catch (IOException exception) {
                // A write failure throws and stops the loop; Minecraft logs the error and goes on.
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        });
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        if (!Files.exists(file(name))) {
            return factory.constructor().get();
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file(name))) {
            properties.load(reader);
        } catch (IOException exception) {
            // An unreadable file throws here; Minecraft logs the error and starts from fresh data.
            throw new UncheckedIOException(exception);
        }
        CompoundTag tag = new CompoundTag();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key).substring(2);
            switch (properties.getProperty(key).charAt(0)) {
                case 'B' -> tag.putBoolean(key, Boolean.parseBoolean(value));
                case 'D' -> tag.putDouble(key, Double.parseDouble(value));
                case 'I' -> tag.putInt(key, Integer.parseInt(value));
                case 'L' -> tag.putLong(key, Long.parseLong(value));
                default -> tag.putString(key, value);
            }
        }
        return factory.deserializer().apply(tag, REGISTRIES);
    }

    private Path file(String name) {
        return folder.resolve(name + ".dat");
    }
}
