// Stand-in for DataFixerUpper's Products: groups of record fields combined by a constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Products {
    record P1<F, T1>(App<F, T1> t1) {
        /**
         * Ignores instance and returns an App that decodes from JSON.
         */
        public <R> App<F, R> apply(Object instance, Function<T1, R> function) {
            return json -> function.apply(t1.decodeObject(json));
        }
    }

    record P2<F, T1, T2>(App<F, T1> t1, App<F, T2> t2) {
        public <R> App<F, R> apply(Object instance, BiFunction<T1, T2, R> function) {
            return json -> function.apply(t1.decodeObject(json), t2.decodeObject(json));
        }
    }
}
