// Stand-in for DataFixerUpper's RecordCodecBuilder: a record encoded as a map of its fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public final BiConsumer<O, Map<String, Object>> encoder;
    public final Function<Map<?, ?>, F> decoder;

    public RecordCodecBuilder(BiConsumer<O, Map<String, Object>> encoder, Function<Map<?, ?>, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            record.encoder.accept(value, map);
            return map;
        }, value -> record.decoder.apply((Map<?, ?>) value));
    }

    public static final class Instance<O> {
        /**
         * Only a three-field group exists here; the real Instance offers group for one to sixteen
         * fields.
         */
        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }
    }
}
