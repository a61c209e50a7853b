// Stand-in for Minecraft's BlockPos (class_2338), with its codecs.
package net.minecraft;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;

public class class_2338 extends class_2382 {
    public static final Codec<class_2338> field_25064 = Codec.of(
        pos -> List.of(pos.x, pos.y, pos.z),
        value -> {
            List<?> list = (List<?>) value;
            return new class_2338(((Number) list.get(0)).intValue(), ((Number) list.get(1)).intValue(), ((Number) list.get(2)).intValue());
        });

    /**
     * Writes three ints, twelve bytes, where Minecraft packs the position into a single long.
     */
    public static final class_9139<ByteBuf, class_2338> field_48404 = class_9139.of(
        (buf, pos) -> buf.writeInt(pos.x).writeInt(pos.y).writeInt(pos.z),
        buf -> new class_2338(buf.readInt(), buf.readInt(), buf.readInt()));

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
