// Stand-in for Bukkit's FileConfiguration: a YAML file loaded through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(File file) { super(load(file)); }

    private static Map<?, ?> load(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<?, ?> map = new Yaml().load(reader);
            return map == null ? Map.of() : map;
        } catch (IOException e) {
            // Read errors throw here; YamlConfiguration.loadConfiguration logs them and returns an
            // empty configuration.
            throw new UncheckedIOException(e);
        }
    }
}
