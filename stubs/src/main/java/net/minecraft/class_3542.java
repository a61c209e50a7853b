// Stand-in for Minecraft's StringIdentifiable (class_3542): enums encoded by their string.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public interface class_3542 {
    String method_15434();

    static <E extends Enum<E> & class_3542> class_7292<E> method_28140(Supplier<E[]> values) {
        return new class_7292<>(values.get());
    }

    class class_7292<E extends Enum<E> & class_3542> implements Codec<E> {
        private final E[] values;

        class_7292(E[] values) {
            this.values = values;
        }

        @Override
        public Object encode(E value) {
            return value.method_15434();
        }

        @Override
        public E decode(Object value) {
            for (E e : values) {
                if (e.method_15434().equals(value)) {
                    return e;
                }
            }
            // Throws on an unknown name, where the real codec returns an error result.
            throw new IllegalArgumentException("Unknown element name: " + value);
        }
    }
}
