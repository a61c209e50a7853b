// Stand-in for Minecraft's PersistentStateManager (class_26): states in use, loaded from and saved to data/<id>.dat as JSON.
package net.minecraft;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private static final Gson GSON = new Gson();
    private final Map<class_10741<?>, class_18> states = new LinkedHashMap<>();
    private final Path dir;

    public class_26(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        return (T) states.computeIfAbsent(type, t -> {
            Path file = dir.resolve(type.comp_3641() + ".dat");
            try {
                // Reads JSON text from the file, where Minecraft stores these files as compressed
                // NBT.
                return Files.exists(file) ? type.comp_3643().decode(GSON.fromJson(Files.readString(file), Object.class)) : type.comp_3642().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void save() {
        states.forEach((type, state) -> {
            if (!state.dirty) {
                return;
            }
            try {
                Files.createDirectories(dir);
                Files.writeString(dir.resolve(type.comp_3641() + ".dat"), GSON.toJson(((class_10741<class_18>) type).comp_3643().encode(state)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state.dirty = false;
        });
    }
}
