// Stand-in for Minecraft's Camera (class_4184): yaw 0 looks to +Z, yaw 90 to -X, positive pitch looks down.
package net.minecraft;

import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;

    /**
     * Takes position and angles directly; the real camera takes them from the focused entity.
     */
    public void update(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = (float) Math.toRadians(yaw);
        this.pitch = (float) Math.toRadians(pitch);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Vector3f method_19335() {
        return new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    public Vector3f method_19336() {
        return new Vector3f((float) (-Math.sin(yaw) * Math.sin(pitch)), (float) Math.cos(pitch), (float) (Math.cos(yaw) * Math.sin(pitch)));
    }

    public Vector3f method_35689() {
        return new Vector3f((float) Math.cos(yaw), 0, (float) Math.sin(yaw));
    }
}
