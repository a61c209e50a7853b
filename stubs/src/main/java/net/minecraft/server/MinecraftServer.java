// Stand-in for Minecraft's MinecraftServer: an overworld and a nether, its players, its tick and its stop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;
    private final class_3218 nether;

    public MinecraftServer(Path saveDir) {
        this.overworld = new class_3218(class_1937.OVERWORLD, saveDir);
        this.nether = new class_3218(class_5321.method_29179(class_1937.DIMENSION, class_2960.method_60656("the_nether")), saveDir.resolve("DIM-1"));
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Iterable<class_3218> method_3738() {
        return List.of(overworld, nether);
    }

    public class_3218 overworld() {
        return overworld;
    }

    /**
     * Only runs the end-of-tick listeners: no start-tick event fires and no world is ticked,
     * unlike the real server tick.
     */
    public void tick() {
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }

    public void stop() {
        overworld.save();
        nether.save();
        for (ServerLifecycleEvents.ServerStopped listener : ServerLifecycleEvents.SERVER_STOPPED.listeners()) {
            listener.onServerStopped(this);
        }
    }
}
