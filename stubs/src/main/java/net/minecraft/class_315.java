// Stand-in for Minecraft's GameOptions (class_315): view distance in chunks and the FOV setting.
package net.minecraft;

public class class_315 {
    public final class_7172<Integer> viewDistance = new class_7172<>(4);
    public final class_7172<Integer> fov = new class_7172<>(70);

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}
