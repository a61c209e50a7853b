// Stand-in for Minecraft's ServerWorld (class_3218): sets blocks as the game does and keeps its edits in the save folder.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_3218 extends class_1937 {
    final Map<Long, class_2818> chunks = new HashMap<>();
    final Map<class_2338, class_2680> edits = new LinkedHashMap<>();
    public final List<class_3222> players = new ArrayList<>();
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStateManager;
    private final Path blocksFile;

    /**
     * Keeps block changes as blocks.txt lines, x y z, id and an optional field_11446 value, rather
     * than in the game's region files.
     */
    public class_3218(class_5321<class_1937> key, Path saveDir) {
        super(key, new class_2874(key.equals(class_1937.OVERWORLD)));
        this.persistentStateManager = new class_26(saveDir.resolve("data"));
        this.blocksFile = saveDir.resolve("blocks.txt");
        try {
            if (Files.exists(blocksFile)) {
                for (String line : Files.readAllLines(blocksFile)) {
                    String[] f = line.split(" ");
                    class_2680 state = class_7923.field_41175.get(class_2960.method_60655(f[3].split(":")[0], f[3].split(":")[1])).defaultState();
                    edits.put(new class_2338(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])),
                        f.length > 4 ? state.with(class_2459.field_11446, Boolean.parseBoolean(f[4])) : state);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return ((class_2818) chunkManager.method_12121(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, true)).method_8320(pos);
    }

    /**
     * Unlike the game, this sends no neighbor updates or client packets; it only calls the two
     * block hooks below.
     */
    public void setBlockState(class_2338 pos, class_2680 state) {
        class_2791 chunk = chunkManager.method_12121(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, true);
        class_2680 old = chunk.setBlockState(pos, state);
        edits.put(pos, state);
        if (old.equals(state)) {
            return;
        }
        if (!old.method_27852(state.method_26204())) {
            old.method_26204().method_66388(old, this, pos, false);
        }
        state.method_26204().method_9615(state, this, pos, old, false);
    }

    public void scheduledTick(class_2338 pos) {
        class_2680 state = method_8320(pos);
        state.method_26204().method_9588(state, this, pos, new class_5819() { });
    }

    public void save() {
        persistentStateManager.save();
        List<String> lines = new ArrayList<>();
        edits.forEach((pos, state) -> {
            String id = pos + " " + class_7923.field_41175.id(state.method_26204());
            lines.add(state.method_26204() instanceof class_2459 ? id + " " + state.method_11654(class_2459.field_11446) : id);
        });
        try {
            Files.createDirectories(blocksFile.getParent());
            Files.write(blocksFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
