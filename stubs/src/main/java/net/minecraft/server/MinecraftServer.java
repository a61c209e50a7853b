// Stand-in for Minecraft's MinecraftServer: one overworld, its players and its tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;

    public MinecraftServer(Path saveDir) {
        this.overworld = new class_3218(class_1937.OVERWORLD, saveDir);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public class_3218 overworld() {
        return overworld;
    }

    public void tick() {
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }

    public void stop() {
        overworld.save();
    }
}
