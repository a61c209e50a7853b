// Stand-in for DataFixerUpper's Codec: encodes to and decodes from plain Java values (maps, lists, numbers, strings).
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Long> LONG = of(value -> value, value -> ((Number) value).longValue());

    Object encode(A value);

    A decode(Object value);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) {
                return encoder.apply(value);
            }

            public A decode(Object value) {
                return decoder.apply(value);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::encode).toList(), value -> ((List<?>) value).stream().map(this::decode).toList());
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), value -> to.apply(decode(value)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, map) -> map.put(name, encode(value)), map -> {
            if (!map.containsKey(name)) {
                // A missing key throws here, where the real codec returns an error result.
                throw new IllegalArgumentException("No key " + name + " in " + map);
            }
            return decode(map.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Writes the field even when it equals the default, which the real optional field leaves
        // out.
        return MapCodec.of((value, map) -> map.put(name, encode(value)), map -> map.containsKey(name) ? decode(map.get(name)) : defaultValue);
    }
}
