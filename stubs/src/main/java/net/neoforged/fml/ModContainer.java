// Stand-in for NeoForge's mod loader FML (the host program): a loaded mod and its mods.toml entry.
package net.neoforged.fml;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public class ModContainer {
    private final ModInfo modInfo;

    public ModContainer(ArtifactVersion version) {
        this.modInfo = new ModInfo(version);
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    public static class ModInfo {
        private final ArtifactVersion version;

        private ModInfo(ArtifactVersion version) {
            this.version = version;
        }

        public ArtifactVersion getVersion() {
            return version;
        }
    }
}
