package dev.braneria.client;

import dev.braneria.BraneRia;
import dev.braneria.light.ObstructionLight;
import dev.braneria.light.ObstructionLightMode;
import dev.braneria.light.PulseTiming;
import dev.braneria.network.ObstructionLightFarVisibilityPayload;
import dev.braneria.network.ObstructionLightSyncPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2459;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client entry point. It receives light lists and far-occlusion results from the server and draws
 * each visible light as a screen-sized dot after entities render.
 */
@Environment(EnvType.CLIENT)
public class BraneRiaClient implements ClientModInitializer {
    private static final double MAX_DISTANCE = 24000.0;
    private static final double MIN_DISTANCE = 8.0;
    private static final long FLASH_ON_MS = 250;
    private static final long FLASH_PERIOD_MS = 1500;
    private static final float PULSE_MIN_BRIGHTNESS = 0.05f;
    // Brightness multiplier for lights within render distance, capped at full brightness.
    private static final float NEAR_BRIGHTNESS_BOOST = 1.7f;
    // Lights dimmer than this are skipped before any occlusion work.
    private static final float MIN_VISIBLE_BRIGHTNESS = 0.02f;
    // Screen-space dot radius in scaled pixels. Grows with closeness and is clamped between
    // the minimum and maximum so neighbouring lights never merge into one blob.
    private static final float DOT_RADIUS_MIN = 1.5f;
    private static final float DOT_RADIUS_MAX = 7.5f;
    private static final double DOT_RADIUS_DISTANCE_SCALE = 150.0;
    // Beyond this distance the dot shrinks linearly to nothing at VANISH_DISTANCE, so far
    // lights dim out progressively instead of popping out.
    private static final double ULTRA_FAR_DISTANCE = 3000.0;
    private static final double VANISH_DISTANCE = 11500.0;
    private static final float DOT_RADIUS_ULTRA_FAR = DOT_RADIUS_MIN; // radius where the far fade starts
    private static final int LIGHT_RGB = 0xFF3B30;
    private static final float MAX_ALPHA = 0.8f;
    // Screen-radius floor (px) for drawn dots.
    private static final float MIN_DRAWABLE_RADIUS_PX = 2.5f;
    // Every dot is drawn as a camera-facing billboard at this fixed distance from the camera,
    // never the real light distance, so the camera-relative vertex positions stay small and exact.
    // The real distance only affects the dot's size and brightness.
    private static final float PROXY_DISTANCE = 8.0f;
    // Blink at rest keeps this fraction of size so it reads as in-place brightness, not a shrink.
    private static final float BLINK_MIN_SIZE_FACTOR = 0.12f;
    private static final class_1921 LIGHT_DOT_RENDER_TYPE = class_1921.method_42600(BraneRia.id("textures/misc/light_dot.png"));
    private static final float MAX_SKY_DARKEN = 11.0f;
    private static final double OCCLUSION_END_MARGIN = 0.9;
    private static final long OCCLUSION_REFRESH_MS = 150;

    /**
     * Carries the pass 1 results into pass 2 so projection and brightness are not recomputed.
     */
    @Environment(EnvType.CLIENT)
    private record Candidate(class_2338 pos, double horizontalRatio, double verticalRatio, double distance, boolean nearRange, float brightness) {}

    /**
     * Both maps are keyed by block position, grow with every near light checked, and are emptied
     * only on disconnect.
     */
    private static final Map<class_2338, Boolean> occlusionCache = new HashMap<>();
    private static final Map<class_2338, Long> occlusionCacheTime = new HashMap<>();

    // Cap on rendered lights per frame: once it's exceeded, the farthest are dropped.
    private static final int MAX_RENDERED_LIGHTS = 400;

    // Throttled diagnostic logging of per-frame render counts.
    private static long lastDiagnosticLogMs = 0;
    private static final long DIAGNOSTIC_LOG_INTERVAL_MS = 2000;

    @Override
    public void onInitializeClient() {
        // Both updates are handed to the client thread through execute, which is the thread that
        // reads this data in renderLights.
        ClientPlayNetworking.registerGlobalReceiver(ObstructionLightSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ObstructionLightClientData.update(payload.dimension(), payload.lights())));

        ClientPlayNetworking.registerGlobalReceiver(ObstructionLightFarVisibilityPayload.TYPE, (payload, context) ->
                context.client().execute(() -> FarVisibilityClientData.update(payload.dimension(), payload.occludedLights())));

        // Clears all per-server state so lights and cached occlusion never carry over into the
        // next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ObstructionLightClientData.clear();
            FarVisibilityClientData.clear();
            occlusionCache.clear();
            occlusionCacheTime.clear();
        });

        WorldRenderEvents.AFTER_ENTITIES.register(BraneRiaClient::renderLights);
    }

    private static void renderLights(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        if (level == null || client.field_1724 == null) {
            return;
        }

        List<ObstructionLight> lights = ObstructionLightClientData.lightsFor(level.method_27983().method_29177());
        if (lights.isEmpty()) {
            return;
        }

        // In dimensions where this flag holds, brightness scales with sky darkening over
        // MAX_SKY_DARKEN. For example, 5.5 gives 0.5, and 0 gives 0, which skips the whole frame.
        // Other dimensions always use 1.
        float darknessFactor = level.method_8597().comp_642() ? level.method_8594() / MAX_SKY_DARKEN : 1.0f;
        if (darknessFactor < MIN_VISIBLE_BRIGHTNESS) {
            return;
        }

        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_19326();

        Vector3f forward = camera.method_19335();
        Vector3f up = camera.method_19336();
        Vector3f left = camera.method_35689();

        // Screen positions are computed as view-space ratios from the camera basis rather than
        // by projecting a world point through a matrix.
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        double aspect = (double) screenWidth / screenHeight;
        // Tangent of half the vertical FOV used for the current frame.
        double tanHalfFov = Math.tan(Math.toRadians(FovState.currentFov()) * 0.5);

        // The render distance option is in chunks. Times 16 gives blocks, for example 12 becomes
        // 192.
        double occlusionMaxDistance = client.field_1690.method_42503().method_41753() * 16.0;

        // Pass 1 (no ray casts): keep lights within range, in front of the camera and on screen.
        // Pass 2 does the expensive occlusion ray casts only for that reduced set.
        List<Candidate> candidates = new ArrayList<>();
        for (ObstructionLight light : lights) {
            class_2338 pos = light.pos();
            double dx = pos.method_10263() + 0.5 - camPos.field_1352;
            double dy = pos.method_10264() + 0.5 - camPos.field_1351;
            double dz = pos.method_10260() + 0.5 - camPos.field_1350;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (distance < MIN_DISTANCE || distance > MAX_DISTANCE) {
                continue;
            }

            double forwardComp = dx * forward.x() + dy * forward.y() + dz * forward.z();
            // This drops lights behind or beside the camera. It also keeps forwardComp at least
            // 0.1, so the divisions below stay bounded.
            if (forwardComp <= 0.1) {
                continue;
            }
            // Negating the left axis gives the screen-right component.
            double rightComp = -(dx * left.x() + dy * left.y() + dz * left.z());
            double upComp = dx * up.x() + dy * up.y() + dz * up.z();

            // NDC ratios (|ndc| > 1 means off-screen), kept as direction factors rather than
            // world positions.
            double horizontalRatio = rightComp / forwardComp;
            double verticalRatio = upComp / forwardComp;
            double ndcX = horizontalRatio / (tanHalfFov * aspect);
            double ndcY = verticalRatio / tanHalfFov;
            // A 5% margin past the screen edge keeps dots whose centre is just off-screen from
            // cutting out abruptly.
            if (ndcX < -1.05 || ndcX > 1.05 || ndcY < -1.05 || ndcY > 1.05) {
                continue;
            }

            // Current blink brightness of the light's mode, dimmed in daylight.
            float brightness = brightnessFor(light.mode(), light.phaseOffsetMs()) * darknessFactor;
            if (brightness < MIN_VISIBLE_BRIGHTNESS) {
                continue;
            }

            // Decides the occlusion source in pass 2. Within render distance the client ray casts,
            // and beyond it the server's result is used.
            boolean nearRange = distance <= occlusionMaxDistance;
            candidates.add(new Candidate(pos, horizontalRatio, verticalRatio, distance, nearRange, brightness));
        }

        if (candidates.isEmpty()) {
            return;
        }

        // Cap the reduced set before the expensive pass: when over MAX_RENDERED_LIGHTS, the
        // farthest are dropped.
        if (candidates.size() > MAX_RENDERED_LIGHTS) {
            candidates = candidates.stream()
                    .sorted(Comparator.comparingDouble(Candidate::distance))
                    .limit(MAX_RENDERED_LIGHTS)
                    .toList();
        }

        class_4587 poseStack = context.matrices();
        class_4588 buffer = context.consumers().method_73477(LIGHT_DOT_RENDER_TYPE);
        Matrix4f matrix = poseStack.method_23760().method_23761();

        int occludedCount = 0;
        int unlitTorchCount = 0;
        int vanishedCount = 0;
        int drawnCount = 0;
        double farthestDrawnDistance = 0.0;

        // Pass 2: occlusion check, then draw at fixed camera-relative positions.
        for (Candidate candidate : candidates) {
            class_2338 pos = candidate.pos();
            class_243 lightPos = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);

            // Occlusion: ray cast (cached) for lights within render distance; for far lights use
            // the visibility result sent by the server, keyed by position.
            boolean nearRange = candidate.nearRange();
            double distance = candidate.distance();
            // Far lights the server has not reported as occluded count as visible.
            boolean occluded = nearRange
                    ? isOccludedCached(level, camPos, lightPos, distance, pos)
                    : FarVisibilityClientData.isOccluded(level.method_27983().method_29177(), pos);
            if (occluded) {
                occludedCount++;
                continue;
            }

            // Unlit redstone torches don't emit light, so they get no dot.
            if (nearRange && isUnlitRedstoneTorch(level, pos)) {
                unlitTorchCount++;
                continue;
            }

            float radius = radiusFor(distance);
            // Past ULTRA_FAR_DISTANCE the radius fades to nothing towards VANISH_DISTANCE; a
            // sub-pixel radius also fades the dot's brightness via subPixelFade.
            if (radius <= 0.0f) {
                vanishedCount++;
                continue;
            }
            // A radius below one pixel dims the dot in proportion, for example radius 0.5 gives
            // half brightness.
            float subPixelFade = Math.min(1.0f, radius);
            // Floor the on-screen radius so a faded dot keeps a drawable core.
            float drawRadius = Math.max(radius, MIN_DRAWABLE_RADIUS_PX);
            float drawBrightness = candidate.brightness() * subPixelFade;
            // Lights within render distance get a brightness boost, capped at full brightness.
            if (nearRange) {
                drawBrightness = Math.min(1.0f, drawBrightness * NEAR_BRIGHTNESS_BOOST);
            }
            // Blink also scales the dot's screen size: keep a fixed fraction at rest and grow
            // from there with brightness.
            float blinkSizeFactor = BLINK_MIN_SIZE_FACTOR + (1.0f - BLINK_MIN_SIZE_FACTOR) * candidate.brightness();
            drawBillboard(buffer, matrix, forward, up, left, candidate.horizontalRatio(), candidate.verticalRatio(), drawRadius * blinkSizeFactor, screenHeight, (float) tanHalfFov, LIGHT_RGB, drawBrightness);

            drawnCount++;
            farthestDrawnDistance = Math.max(farthestDrawnDistance, distance);
        }

        // Periodic diagnostic: known = lights in this dimension; onScreen = candidates after
        // culling and the cap; drawn = actually emitted as a dot.
        long now = System.currentTimeMillis();
        // These timestamps are static and start at 0, so the first frame always logs.
        if (now - lastDiagnosticLogMs >= DIAGNOSTIC_LOG_INTERVAL_MS) {
            lastDiagnosticLogMs = now;
            BraneRia.LOGGER.info("[perf] client render: known={} onScreen={} drawn={} occluded={} unlitTorch={} vanished={} farthestDrawn={}",
                    lights.size(), candidates.size(), drawnCount, occludedCount, unlitTorchCount, vanishedCount, Math.round(farthestDrawnDistance));
        }
    }

    /**
     * The cache is keyed by light position only. A moving camera can therefore see a result up to
     * OCCLUSION_REFRESH_MS old, computed from an earlier camera position.
     */
    private static boolean isOccludedCached(class_638 level, class_243 from, class_243 to, double distance, class_2338 pos) {
        long now = System.currentTimeMillis();
        Long lastChecked = occlusionCacheTime.get(pos);
        if (lastChecked != null && now - lastChecked < OCCLUSION_REFRESH_MS) {
            return occlusionCache.getOrDefault(pos, false);
        }
        boolean occluded = isOccluded(level, from, to, distance);
        occlusionCache.put(pos, occluded);
        occlusionCacheTime.put(pos, now);
        return occluded;
    }

    private static boolean isOccluded(class_638 level, class_243 from, class_243 to, double distance) {
        // The ray stops short of the light's centre so the light's own block is not counted as a
        // hit. The margin is 0.9, or half the distance when that is smaller. Callers pass at least
        // MIN_DISTANCE, so in practice it is 0.9.
        double margin = Math.min(OCCLUSION_END_MARGIN, distance * 0.5);
        // to − normalize(to − from) × margin, which is the point margin blocks back along the ray
        // towards the camera.
        class_243 clipTo = to.method_1020(to.method_1020(from).method_1029().method_1021(margin));
        class_3959 context = new class_3959(from, clipTo, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194());
        class_3965 result = level.method_17742(context);
        // Any result type other than field_1333 counts as blocked.
        return result.method_17783() != class_239.class_240.field_1333;
    }

    private static boolean isUnlitRedstoneTorch(class_638 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        boolean isTorch = state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301);
        // Both torch blocks share the class_2459 property checked here. A state without it would
        // throw.
        return isTorch && !state.method_11654(class_2459.field_11446);
    }

    /**
     * Up to ULTRA_FAR_DISTANCE the radius is 150 / distance, clamped to 1.5–7.5. So 20 blocks
     * gives 7.5, 50 gives 3.0, and 100 or more gives 1.5. Beyond that it falls linearly from 1.5,
     * for example 7250 gives 0.75, and reaches 0 at VANISH_DISTANCE. Because 150 / 3000 is clamped
     * up to 1.5, the two ranges meet without a jump.
     */
    private static float radiusFor(double distance) {
        if (distance <= ULTRA_FAR_DISTANCE) {
            return Math.max(DOT_RADIUS_MIN, Math.min(DOT_RADIUS_MAX, (float) (DOT_RADIUS_DISTANCE_SCALE / distance)));
        }
        // Beyond ULTRA_FAR_DISTANCE fade the dot linearly to nothing at VANISH_DISTANCE rather
        // than let it pop out.
        if (distance >= VANISH_DISTANCE) {
            return 0.0f;
        }
        double t = (distance - ULTRA_FAR_DISTANCE) / (VANISH_DISTANCE - ULTRA_FAR_DISTANCE);
        return (float) (DOT_RADIUS_ULTRA_FAR * (1.0 - t));
    }

    /**
     * Draws a camera-facing billboard quad at a fixed distance ({@link #PROXY_DISTANCE}) from the
     * camera in the direction given by {@code (horizontalRatio, verticalRatio)}, sized so its
     * on-screen radius is {@code pixelRadius}.
     */
    private static void drawBillboard(class_4588 buffer, Matrix4f matrix, Vector3f forward, Vector3f up, Vector3f left, double horizontalRatio, double verticalRatio, float pixelRadius, int screenHeight, float tanHalfFov, int rgb, float brightness) {
        // Direction ∝ forward − horizontalRatio·left + verticalRatio·up, placed at depth
        // PROXY_DISTANCE and computed from the small camera basis vectors.
        float offsetRight = (float) (horizontalRatio * PROXY_DISTANCE);
        float offsetUp = (float) (verticalRatio * PROXY_DISTANCE);
        float cx = forward.x() * PROXY_DISTANCE - left.x() * offsetRight + up.x() * offsetUp;
        float cy = forward.y() * PROXY_DISTANCE - left.y() * offsetRight + up.y() * offsetUp;
        float cz = forward.z() * PROXY_DISTANCE - left.z() * offsetRight + up.z() * offsetUp;

        // At depth PROXY_DISTANCE the half screen height spans PROXY_DISTANCE * tanHalfFov world
        // units, so pixelRadius pixels map to this world-space half size.
        float halfSize = pixelRadius * 2.0f * PROXY_DISTANCE * tanHalfFov / screenHeight;
        // Corner offsets = ±halfRight ± halfUp, where (-left, up) is the screen-right/up basis.
        float rightX = -left.x() * halfSize, rightY = -left.y() * halfSize, rightZ = -left.z() * halfSize;
        float upX = up.x() * halfSize, upY = up.y() * halfSize, upZ = up.z() * halfSize;

        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // Alpha follows brightness, scaled by MAX_ALPHA.
        int a = Math.round(Math.clamp(brightness * MAX_ALPHA, 0.0f, 1.0f) * 255.0f);
        int light = 15728880; // full brightness
        int overlay = class_4608.field_21444;
        // Both windings, so the quad is visible whichever way it faces.
        float ax0 = cx - rightX - upX, ay0 = cy - rightY - upY, az0 = cz - rightZ - upZ;
        float ax1 = cx + rightX - upX, ay1 = cy + rightY - upY, az1 = cz + rightZ - upZ;
        float ax2 = cx + rightX + upX, ay2 = cy + rightY + upY, az2 = cz + rightZ + upZ;
        float ax3 = cx - rightX + upX, ay3 = cy - rightY + upY, az3 = cz - rightZ + upZ;
        quad(buffer, matrix, ax0, ay0, az0, ax1, ay1, az1, ax2, ay2, az2, ax3, ay3, az3, r, g, b, a, light, overlay);
        // The same corners in reverse order.
        quad(buffer, matrix, ax3, ay3, az3, ax2, ay2, az2, ax1, ay1, az1, ax0, ay0, az0, r, g, b, a, light, overlay);
    }

    // Emits one quad; each vertex gets position, color, uv, overlay, light and normal.
    private static void quad(class_4588 buffer, Matrix4f matrix, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int r, int g, int b, int a, int light, int overlay) {
        // UVs map the full texture once across the quad, and every vertex shares one fixed normal.
        buffer.method_22918(matrix, x0, y0, z0).method_1336(r, g, b, a).method_22913(0.0f, 1.0f).method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
        buffer.method_22918(matrix, x1, y1, z1).method_1336(r, g, b, a).method_22913(1.0f, 1.0f).method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
        buffer.method_22918(matrix, x2, y2, z2).method_1336(r, g, b, a).method_22913(1.0f, 0.0f).method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
        buffer.method_22918(matrix, x3, y3, z3).method_1336(r, g, b, a).method_22913(0.0f, 0.0f).method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
    }

    /**
     * Wall clock plus a per-light offset, so lights with different offsets blink out of step while
     * each light stays consistent across frames.
     */
    private static float brightnessFor(ObstructionLightMode mode, long phaseOffsetMs) {
        long now = System.currentTimeMillis() + phaseOffsetMs;
        return switch (mode) {
            // On for the first FLASH_ON_MS of every FLASH_PERIOD_MS, which is 250 ms in every
            // 1500.
            case FLASH -> (now % FLASH_PERIOD_MS) < FLASH_ON_MS ? 1.0f : 0.0f;
            // Smooth sine swell over a two-second period, from PULSE_MIN_BRIGHTNESS up to full.
            case PULSE -> {
                double phase = (now % PulseTiming.PULSE_PERIOD_MS) / (double) PulseTiming.PULSE_PERIOD_MS;
                // The −π/2 shift starts each period at the minimum. Phase 0 gives wave 0, and
                // phase 0.5 gives wave 1.
                float wave = (float) ((Math.sin(phase * 2.0 * Math.PI - Math.PI / 2.0) + 1.0) / 2.0);
                // 0.05 + 0.95 × wave, so the peak is exactly 1.0.
                yield PULSE_MIN_BRIGHTNESS + wave * 0.95f;
            }
            case STEADY -> 1.0f;
        };
    }
}
