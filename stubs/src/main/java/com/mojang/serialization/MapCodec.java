// Stand-in for DataFixerUpper's MapCodec: a value kept under named fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> map);

    /**
     * Decoding gives the value itself, not the DataResult the library returns.
     */
    public abstract A decode(Map<?, ?> map);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> encoder, Function<Map<?, ?>, A> decoder) {
        return new MapCodec<>() {
            public void encode(A value, Map<String, Object> map) {
                encoder.accept(value, map);
            }

            public A decode(Map<?, ?> map) {
                return decoder.apply(map);
            }
        };
    }

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>((object, map) -> encode(getter.apply(object), map), this::decode);
    }
}
