// Stand-in for NeoForge's mod loader FML (the host program): the mods whose META-INF/neoforge.mods.toml
// is on the class path. The host programs' stand-ins carry no mods.toml: one counts as loaded when its
// classes are present.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModList {
    private static final Map<String, String> HOST_MODS = Map.of("tensura", "io.github.manasmods.tensura.storage.TensuraStorages");
    private static ModList instance;

    private final Map<String, ModContainer> mods = new HashMap<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(reader).get("mods");
                    for (Config entry : entries) {
                        String modId = entry.get("modId");
                        // A later mods.toml with the same modId silently replaces the earlier
                        // entry here, whereas FML reports duplicate mods as a loading error.
                        mods.put(modId, new ModContainer(new DefaultArtifactVersion(entry.get("version"))));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || HOST_MODS.containsKey(modId) && isPresent(HOST_MODS.get(modId));
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    private static boolean isPresent(String className) {
        try {
            Class.forName(className, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }
}
