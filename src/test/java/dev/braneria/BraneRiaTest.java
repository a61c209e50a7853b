/*
 * Runs the mod end to end by sending text commands to a Host whose world lives in a temporary save
 * folder. Each test then checks the server's ObstructionLightState, the client-side
 * ObstructionLightClientData and FarVisibilityClientData, or the lines the host logs. run creates
 * the Host on first use, and stop ends whichever Host is current, including one a test swapped in.
 * count and quads clear the log after reading it, so each count covers only what was logged since
 * the one before.
 */
package dev.braneria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.braneria.block.ObstructionLightBlock;
import dev.braneria.client.FarVisibilityClientData;
import dev.braneria.client.ObstructionLightClientData;
import dev.braneria.light.ObstructionLight;
import dev.braneria.light.ObstructionLightMode;
import dev.braneria.state.ObstructionLightState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1747;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class BraneRiaTest {
    /**
     * Key for the client data lookups; another key, such as the_nether, has its own separate
     * lists.
     */
    private static final class_2960 OVERWORLD = class_2960.method_60656("overworld");

    @TempDir
    Path save;

    /**
     * Null until the first run call, so count and quads need a run before them or they throw on
     * host.log.
     */
    private Host host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * With no commands this only builds the Host, which is how the registration test starts the
     * game.
     */
    private void run(String... commands) {
        if (host == null) {
            host = new Host(save);
        }
        for (String command : commands) {
            host.run(command);
        }
    }

    // Lines logged since the last count that start with the prefix.
    private long count(String prefix) {
        long count = host.log.stream().filter(line -> line.startsWith(prefix)).count();
        // Clearing makes each count relative: calling again at once with the same prefix gives
        // zero.
        host.log.clear();
        return count;
    }

    private long quads() {
        // Drops earlier lines so only this frame's quads count; the tests expect two quads per
        // visible dot, so 6 means three dots.
        count("");
        run("render");
        return count("quad ");
    }

    private static Set<class_2338> clientLights() {
        return ObstructionLightClientData.lightsFor(OVERWORLD).stream().map(ObstructionLight::pos).collect(Collectors.toSet());
    }

    private static class_2338 pos(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    @Test
    void obstructionLightsAreRegisteredAndListedInTheFunctionalBlocksTab() {
        run();
        for (String mode : List.of("flash", "pulse", "steady")) {
            class_2960 id = BraneRia.id("obstruction_light_" + mode);
            assertInstanceOf(ObstructionLightBlock.class, class_7923.field_41175.get(id));
            assertInstanceOf(class_1747.class, class_7923.field_41178.get(id));
            assertTrue(host.log.contains("tab minecraft:functional_blocks: " + id));
        }
    }

    @Test
    void placingAndBreakingALightSavesAndSyncsIt() {
        run("join 0 64 0");
        // Discards the join's log lines so the next count sees only what the placement sent.
        count("");
        run("place 0 66 -20 braneria:obstruction_light_flash");
        assertEquals(List.of(new ObstructionLight(pos(0, 66, -20), ObstructionLightMode.FLASH)), ObstructionLightState.get(host.world()).lights());
        assertEquals(1, count("payload braneria:sync"));
        assertEquals(List.of(new ObstructionLight(pos(0, 66, -20), ObstructionLightMode.FLASH)), ObstructionLightClientData.lightsFor(OVERWORLD));
        run("break 0 66 -20");
        assertEquals(List.of(), ObstructionLightState.get(host.world()).lights());
        assertEquals(1, count("payload braneria:sync"));
        assertEquals(Set.of(), clientLights());
    }

    @Test
    void savedLightsSurviveARestart() {
        run("join 0 64 0", "place 0 66 -20 braneria:obstruction_light_pulse", "restart");
        assertEquals(List.of(new ObstructionLight(pos(0, 66, -20), ObstructionLightMode.PULSE)), ObstructionLightState.get(host.world()).lights());
        assertEquals(Set.of(pos(0, 66, -20)), clientLights());
    }

    @Test
    void aJoiningPlayerIsSentLightsInRangeWithFarOnesClustered() {
        // Expected: of the two lights 10 blocks apart at z -1000 only x 0 reaches the client, and
        // of the far pair only z -24400 arrives, not z -24600.
        run("place 0 66 -20 braneria:obstruction_light_steady",
            "place 0 70 -1000 braneria:obstruction_light_steady", "place 10 70 -1000 braneria:obstruction_light_steady",
            "place 0 70 -24400 braneria:obstruction_light_steady", "place 0 70 -24600 braneria:obstruction_light_steady",
            "join 0 64 0");
        assertEquals(Set.of(pos(0, 66, -20), pos(0, 70, -1000), pos(0, 70, -24400)), clientLights());
    }

    @Test
    void farLightsAreKeptNearbyAndOneACellFartherOut() {
        List<ObstructionLight> lights = List.of(
            new ObstructionLight(pos(300, 0, 0), ObstructionLightMode.STEADY), new ObstructionLight(pos(301, 0, 0), ObstructionLightMode.STEADY),
            new ObstructionLight(pos(1000, 0, 0), ObstructionLightMode.STEADY), new ObstructionLight(pos(1079, 0, 0), ObstructionLightMode.STEADY),
            new ObstructionLight(pos(1080, 0, 0), ObstructionLightMode.STEADY),
            new ObstructionLight(pos(3968, 0, 0), ObstructionLightMode.STEADY), new ObstructionLight(pos(4090, 0, 0), ObstructionLightMode.STEADY),
            new ObstructionLight(pos(7936, 0, 0), ObstructionLightMode.STEADY), new ObstructionLight(pos(8180, 0, 0), ObstructionLightMode.STEADY));
        Set<class_2338> kept = BraneRia.clusterFar(lights, new class_243(0, 0, 0)).stream().map(ObstructionLight::pos).collect(Collectors.toSet());
        // Reading the kept set: 300 and 301 both stay, 1079 shares a cell with 1000 and is dropped
        // while 1080 starts another, and 4090 and 8180 fall into the cells of 3968 and 7936.
        assertEquals(Set.of(pos(300, 0, 0), pos(301, 0, 0), pos(1000, 0, 0), pos(1080, 0, 0), pos(3968, 0, 0), pos(7936, 0, 0)), kept);
    }

    @Test
    void redstoneTorchesAreFoundPlacedTurnedOffAndBrokenAsPulseLightsAndStayInTheirWorld() throws Exception {
        // Seeds the save before any Host exists; each line is x y z, block id and a true or false
        // value, as class_3218 reads it when it is built.
        Files.writeString(save.resolve("blocks.txt"), "1000003 64 -12 minecraft:redstone_torch true\n");
        // The chunks loaded on join are scanned two a tick.
        run("join 1000000 64 0", "tick 100");
        assertEquals(List.of(ObstructionLightMode.PULSE), ObstructionLightClientData.lightsFor(OVERWORLD).stream().map(ObstructionLight::mode).toList());
        assertEquals(Set.of(pos(1000003, 64, -12)), clientLights());
        run("place 1000006 64 -12 redstone_wall_torch");
        assertEquals(Set.of(pos(1000003, 64, -12), pos(1000006, 64, -12)), clientLights());
        run("lit 1000006 64 -12 false", "break 1000003 64 -12");
        assertEquals(Set.of(), clientLights());
        run("place 1000009 64 -12 redstone_torch");
        host.stop();
        // A fresh save folder: the torch placed at 1000009 in the old one must not show up here.
        host = new Host(save.resolve("other"));
        run("join 1000000 64 3000");
        assertEquals(Set.of(), clientLights());
    }

    @Test
    void hillsButNotFlatGroundHideFarLightsEveryCycleAndAFarMoveOrNewDimensionResyncs() {
        // The stone from y 64 to 100 across z -150 to -140 stands between the player and the light
        // at z -300, while the light 300 blocks east has only the flat ground, stone up to y 63,
        // in between.
        run("join 2000000 64 0", "fill 1999980 64 -150 2000020 100 -140 stone", "place 2000000 70 -300 braneria:obstruction_light_steady",
            "place 2000300 64 0 braneria:obstruction_light_steady", "tick 20");
        assertTrue(FarVisibilityClientData.isOccluded(OVERWORLD, pos(2000000, 70, -300)));
        assertFalse(FarVisibilityClientData.isOccluded(OVERWORLD, pos(2000300, 64, 0)));
        count("");
        // A 999-block move only refreshes far visibility; the 1000-block move below is the first
        // to trigger a full sync.
        run("move 2000000 64 999", "tick 20");
        assertEquals(1, count("payload braneria:far_visibility"));
        assertEquals(0, count("payload braneria:sync"));
        run("move 2000000 64 1000", "tick 20");
        assertEquals(1, count("payload braneria:sync"));
        run("dimension the_nether", "tick 20");
        assertEquals(1, count("payload braneria:sync"));
        host.stop();
        // The same light in a fresh save without the wall, so nothing hides it.
        host = new Host(save.resolve("other"));
        run("join 2000000 64 0", "place 2000000 70 -300 braneria:obstruction_light_steady", "tick 20");
        assertFalse(FarVisibilityClientData.isOccluded(OVERWORLD, pos(2000000, 70, -300)));
    }

    @Test
    void theClientKeepsWhatItIsSentPerDimensionUntilItDisconnects() {
        run("join 4000000 64 0", "fill 3999980 64 -150 4000020 100 -140 stone", "place 4000000 70 -300 braneria:obstruction_light_steady", "tick 20");
        class_2960 nether = class_2960.method_60656("the_nether");
        assertEquals(Set.of(pos(4000000, 70, -300)), clientLights());
        assertEquals(List.of(), ObstructionLightClientData.lightsFor(nether));
        assertTrue(FarVisibilityClientData.isOccluded(OVERWORLD, pos(4000000, 70, -300)));
        assertFalse(FarVisibilityClientData.isOccluded(nether, pos(4000000, 70, -300)));
        // Leaving clears both the light list and the occlusion flags.
        run("leave");
        assertEquals(Set.of(), clientLights());
        assertFalse(FarVisibilityClientData.isOccluded(OVERWORLD, pos(4000000, 70, -300)));
    }

    @Test
    void aNightFrameDrawsADotForEachVisibleLight() {
        // Before any tick the wall does not yet hide the z -300 light, but the stone at (5000005,
        // 66, -10) lies on the straight line to the light at x +10, z -20, so three dots show: 6
        // quads. After tick 20 the z -300 light is hidden too, leaving 4; the torch switched off
        // leaves 2; daytime draws none.
        run("time night", "join 5000000 64 0 180 0", "fill 4999980 64 -150 5000020 100 -140 stone",
            "place 5000000 66 -20 braneria:obstruction_light_steady",
            "place 5000005 66 -10 stone", "place 5000010 66 -20 braneria:obstruction_light_steady",
            "place 5000003 64 -12 redstone_torch", "place 5000000 70 -300 braneria:obstruction_light_steady");
        assertEquals(6, quads());
        run("tick 20");
        assertEquals(4, quads());
        run("lit 5000003 64 -12 false");
        assertEquals(2, quads());
        run("time day");
        assertEquals(0, quads());
    }

    @Test
    void theFrameUsesTheFovTheGameRendererReturned() {
        // The light is 17 blocks along x and 10 along -z, about 59.5 degrees off the -z axis (atan
        // of 17/10); the test expects it outside a 70 field of view and inside 110.
        run("time night", "join 0 64 0 180 0", "place 17 65 -10 braneria:obstruction_light_steady", "fov 70");
        assertEquals(0, quads());
        run("fov 110");
        assertEquals(2, quads());
    }

    @Test
    void dotsVanishPast11500Blocks() {
        // Only the light at z -11400 is expected to draw: two quads for one dot.
        run("time night", "join 0 64 0 180 0", "place 0 70 -11400 braneria:obstruction_light_steady", "place 0 70 -11600 braneria:obstruction_light_steady");
        assertEquals(2, quads());
    }
}
