// Stand-in for Minecraft's PacketCodecs (class_9135): variable-length numbers, indexed values and lists.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class class_9135 {
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.of(class_9135::writeVarLong, class_9135::readVarLong);

    private class_9135() {
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public static <T> class_9139<ByteBuf, T> method_56375(IntFunction<T> fromId, ToIntFunction<T> toId) {
        // Written as VarLong: the bytes match Minecraft's VarInt for ids of 0 or more, but a
        // negative id takes ten bytes, not five.
        return class_9139.of((buf, value) -> writeVarLong(buf, toId.applyAsInt(value)), buf -> fromId.apply((int) readVarLong(buf)));
    }

    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.of((buf, list) -> {
            writeVarLong(buf, list.size());
            for (V value : list) {
                codec.encode(buf, value);
            }
        }, buf -> {
            int size = (int) readVarLong(buf);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }
}
