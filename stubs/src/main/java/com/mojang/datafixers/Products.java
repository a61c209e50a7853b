// Stand-in for DataFixerUpper's Products: the fields grouped for a RecordCodecBuilder.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        /**
         * The instance argument is ignored here, unlike the library, which applies through it.
         */
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return new RecordCodecBuilder<>((value, map) -> {
                t1.encoder.accept(value, map);
                t2.encoder.accept(value, map);
                t3.encoder.accept(value, map);
            }, map -> function.apply(t1.decoder.apply(map), t2.decoder.apply(map), t3.decoder.apply(map)));
        }
    }
}
