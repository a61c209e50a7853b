// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_2960 {
    public static final class_9139<ByteBuf, class_2960> field_48267 = class_9139.of(
        (buf, id) -> {
            byte[] bytes = id.toString().getBytes(StandardCharsets.UTF_8);
            class_9135.writeVarLong(buf, bytes.length);
            buf.writeBytes(bytes);
        },
        buf -> {
            String text = buf.readCharSequence((int) class_9135.readVarLong(buf), StandardCharsets.UTF_8).toString();
            int colon = text.indexOf(':');
            return new class_2960(text.substring(0, colon), text.substring(colon + 1));
        });

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        // The characters are not checked here; the real factory throws on an invalid namespace or
        // path.
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
