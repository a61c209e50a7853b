// Stands in for the game: starts the mod from fabric.mod.json as Fabric does, then plays commands on one server and one client.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1935;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2459;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_4588;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import standin.agent.MixinAgent;

public final class Host {
    private static boolean modsStarted;
    public final List<String> log = new ArrayList<>();
    private final Path saveDir;
    private final UUID playerId = UUID.randomUUID();
    private final class_310 client = class_310.method_1551();
    private MinecraftServer server;
    private class_3222 player;

    public Host(Path saveDir) {
        this.saveDir = saveDir;
        if (!modsStarted) {
            modsStarted = true;
            JsonObject entrypoints = MixinAgent.readModJson().getAsJsonObject("entrypoints");
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) create(name.getAsString())).onInitialize();
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
            }
        }
        // Fires the entries event for only the functional_blocks tab, once per Host and into a
        // fresh entry list, whereas the game fires it each time it builds a tab's contents.
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        class_5321<class_1761> tab = class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("functional_blocks"));
        ItemGroupEvents.modifyEntriesEvent(tab).listeners().forEach(listener -> listener.modifyEntries(entries));
        for (class_1935 item : entries.entries) {
            print("tab " + tab.method_29177() + ": " + class_7923.field_41178.id((class_1792) item));
        }
        server = new MinecraftServer(saveDir);
    }

    public static void main(String[] args) throws IOException {
        Path saveDir = Path.of("run");
        // Removes the run folder before any world loads; the reverse order deletes each file
        // before its folder, since Files.delete fails on a folder that is not empty, so every
        // start begins with no saved worlds.
        if (Files.exists(saveDir)) {
            try (Stream<Path> files = Files.walk(saveDir)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        Host host = new Host(saveDir);
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                host.run(line);
            }
        }
        host.stop();
    }

    /**
     * Accepts only a class name and calls its no-argument constructor, whereas Fabric's default
     * adapter also takes Class::member references; a name it cannot load or build ends the start
     * with IllegalStateException.
     */
    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    public class_3218 world() {
        return server.overworld();
    }

    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (line.isBlank() || a[0].startsWith("#")) {
            return;
        }
        try {
            switch (a[0]) {
                case "join" -> join(new class_243(num(a, 1), num(a, 2), num(a, 3)), a.length > 4 ? (float) num(a, 4) : 0, a.length > 5 ? (float) num(a, 5) : 0);
                case "move" -> {
                    requirePlayer();
                    player.pos = new class_243(num(a, 1), num(a, 2), num(a, 3));
                    player.yaw = a.length > 4 ? (float) num(a, 4) : player.yaw;
                    player.pitch = a.length > 5 ? (float) num(a, 5) : player.pitch;
                    loadAroundPlayer();
                    print("moved to " + a[1] + " " + a[2] + " " + a[3] + " yaw " + player.yaw + " pitch " + player.pitch);
                }
                case "dimension" -> {
                    requirePlayer();
                    class_3218 to = null;
                    for (class_3218 level : server.method_3738()) {
                        if (level.method_27983().method_29177().equals(class_2960.method_60656(a[1]))) {
                            to = level;
                        }
                    }
                    if (to == null) {
                        throw new IllegalArgumentException("no dimension " + a[1]);
                    }
                    player.world.players.remove(player);
                    player.world = to;
                    to.players.add(player);
                    client.field_1687 = new class_638(to);
                    loadAroundPlayer();
                    print("went to " + a[1]);
                }
                case "leave" -> leave();
                case "place" -> {
                    world().setBlockState(pos(a, 1), block(a[4]).defaultState());
                    print("placed " + a[4] + " at " + pos(a, 1));
                }
                case "fill" -> {
                    class_2338 from = pos(a, 1), to = pos(a, 4);
                    class_2680 state = block(a[7]).defaultState();
                    for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++) {
                        for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++) {
                            for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++) {
                                world().setBlockState(new class_2338(x, y, z), state);
                            }
                        }
                    }
                    print("filled " + from + " to " + to + " with " + a[7]);
                }
                case "break" -> {
                    world().setBlockState(pos(a, 1), class_2246.field_10124.defaultState());
                    print("broke " + pos(a, 1));
                }
                case "lit" -> {
                    class_2680 state = world().method_8320(pos(a, 1));
                    if (!(state.method_26204() instanceof class_2459)) {
                        throw new IllegalArgumentException("no torch at " + pos(a, 1));
                    }
                    world().setBlockState(pos(a, 1), state.with(class_2459.field_11446, Boolean.parseBoolean(a[4])));
                    world().scheduledTick(pos(a, 1));
                    print("torch at " + pos(a, 1) + " lit " + Boolean.parseBoolean(a[4]));
                }
                case "tick" -> {
                    for (int i = 0; i < Integer.parseInt(a[1]); i++) {
                        server.tick();
                    }
                    print("ticked " + a[1]);
                }
                case "time" -> {
                    // Sets ambient darkness directly instead of deriving it from the time of day
                    // as the game does, and only on the overworld.
                    world().ambientDarkness = switch (a[1]) {
                        case "day" -> 0;
                        case "night" -> 11;
                        default -> throw new IllegalArgumentException("time is day or night");
                    };
                    print("time " + a[1]);
                }
                case "fov" -> {
                    client.field_1690.fov.setValue(Integer.parseInt(a[1]));
                    print("fov " + a[1]);
                }
                case "render" -> render();
                case "restart" -> restart();
                default -> throw new IllegalArgumentException("unknown command");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("skipped '" + line.trim() + "': " + e.getMessage());
        }
    }

    private static double num(String[] a, int i) {
        return Double.parseDouble(a[i]);
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static class_2248 block(String id) {
        String[] parts = id.contains(":") ? id.split(":", 2) : new String[] {"minecraft", id};
        class_2248 block = class_7923.field_41175.get(class_2960.method_60655(parts[0], parts[1]));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return block;
    }

    private void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    private void join(class_243 pos, float yaw, float pitch) {
        if (player != null) {
            throw new IllegalArgumentException("already joined");
        }
        class_3218 world = world();
        player = new class_3222(world, "Player", playerId);
        player.pos = pos;
        player.yaw = yaw;
        player.pitch = pitch;
        player.networkHandler = new class_3244(player, this::deliver);
        server.method_3760().method_14571().add(player);
        world.players.add(player);
        loadAroundPlayer();
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746();
        print("joined at " + pos.field_1352 + " " + pos.field_1351 + " " + pos.field_1350);
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(player.networkHandler, new PacketSender() { }, server);
        }
    }

    private void loadAroundPlayer() {
        int viewDistance = client.field_1690.method_42503().method_41753();
        int chunkX = (int) Math.floor(player.pos.field_1352) >> 4, chunkZ = (int) Math.floor(player.pos.field_1350) >> 4;
        for (int x = chunkX - viewDistance; x <= chunkX + viewDistance; x++) {
            for (int z = chunkZ - viewDistance; z <= chunkZ + viewDistance; z++) {
                player.world.method_14178().method_12121(x, z, class_2806.field_12803, true);
            }
        }
    }

    // The loopback connection: the bytes the server wrote are read by the client.
    private void deliver(class_2960 id, class_9129 buf) {
        print("payload " + id + " " + buf.readableBytes() + " bytes");
        // Client handlers run at once, inside the server's send call, whereas the game carries the
        // payload over a connection and handles it later on the client.
        ClientPlayNetworking.receive(id, buf);
    }

    private void requirePlayer() {
        if (player == null) {
            throw new IllegalArgumentException("not joined");
        }
    }

    private void leave() {
        requirePlayer();
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(player.networkHandler, server);
        }
        server.method_3760().method_14571().remove(player);
        player.world.players.remove(player);
        player = null;
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(new class_634(), client);
        }
        client.field_1687 = null;
        client.field_1724 = null;
        print("left");
    }

    private void render() {
        requirePlayer();
        client.field_1773.method_19418().update(player.method_33571(), player.yaw, player.pitch);
        List<Vector3f> positions = new ArrayList<>();
        List<int[]> colors = new ArrayList<>();
        int[] quads = {0};
        client.field_1773.render(layer -> new class_4588() {
            public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
                positions.add(matrix.transformPosition(new Vector3f(x, y, z)));
                return this;
            }

            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                colors.add(new int[] {red, green, blue, alpha});
                if (colors.size() % 4 == 0) {
                    Vector3f center = new Vector3f();
                    positions.subList(positions.size() - 4, positions.size()).forEach(center::add);
                    center.div(4);
                    float size = positions.get(positions.size() - 4).distance(positions.get(positions.size() - 2));
                    print(String.format("quad %s at %.3f %.3f %.3f size %.4f rgba %d %d %d %d", layer.texture,
                        center.x, center.y, center.z, size, red, green, blue, alpha));
                    quads[0]++;
                }
                return this;
            }

            // Texture, overlay, light and normal calls are dropped here, so only positions and
            // colors reach the log.
            public class_4588 method_22913(float u, float v) {
                return this;
            }

            public class_4588 method_22922(int overlay) {
                return this;
            }

            public class_4588 method_60803(int light) {
                return this;
            }

            public class_4588 method_22914(float x, float y, float z) {
                return this;
            }
        });
        print("rendered " + quads[0] + " quads");
    }

    private void restart() {
        class_243 pos = player == null ? null : player.pos;
        float yaw = player == null ? 0 : player.yaw, pitch = player == null ? 0 : player.pitch;
        int darkness = world().ambientDarkness;
        stop();
        server = new MinecraftServer(saveDir);
        world().ambientDarkness = darkness;
        print("restarted from " + saveDir);
        if (pos != null) {
            join(pos, yaw, pitch);
        }
    }

    public void stop() {
        if (player != null) {
            leave();
        }
        server.stop();
        print("server stopped and saved");
    }
}
