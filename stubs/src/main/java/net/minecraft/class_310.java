// Stand-in for Minecraft's MinecraftClient (class_310): the one client, its world, player, options and window.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_757 field_1773 = new class_757();
    public class_315 field_1690 = new class_315();
    private final class_1041 window = new class_1041(854, 480);

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
