// Stand-in for Minecraft's ClientWorld (class_638): sees the blocks and darkness of the integrated server's world.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_3218 server;

    public class_638(class_3218 server) {
        super(server.method_27983(), server.method_8597());
        this.server = server;
    }

    @Override
    public boolean method_8608() {
        return true;
    }

    @Override
    public int method_8594() {
        return server.method_8594();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return server.method_8320(pos);
    }
}
