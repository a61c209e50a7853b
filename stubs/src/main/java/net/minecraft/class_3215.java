// Stand-in for Minecraft's ServerChunkManager (class_3215): loads chunks on request and fires the chunk load event.
package net.minecraft;

import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

public class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    public class_2818 method_21730(int x, int z) {
        return world.chunks.get(class_1923.method_8331(x, z));
    }

    /**
     * The status is ignored: a new chunk comes full, from the recorded edits, with no generation
     * steps.
     */
    public class_2791 method_12121(int x, int z, class_2806 status, boolean create) {
        class_2818 chunk = method_21730(x, z);
        if (chunk == null && create) {
            chunk = new class_2818(new class_1923(x, z));
            for (Map.Entry<class_2338, class_2680> edit : world.edits.entrySet()) {
                if (edit.getKey().method_10263() >> 4 == x && edit.getKey().method_10260() >> 4 == z) {
                    chunk.setBlockState(edit.getKey(), edit.getValue());
                }
            }
            world.chunks.put(class_1923.method_8331(x, z), chunk);
            for (ServerChunkEvents.Load listener : ServerChunkEvents.CHUNK_LOAD.listeners()) {
                listener.onChunkLoad(world, chunk);
            }
        }
        return chunk;
    }
}
