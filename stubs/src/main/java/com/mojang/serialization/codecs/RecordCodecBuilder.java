// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from field codecs (decoding JSON).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) {
        this.field = field;
    }

    @Override public F decodeObject(JsonObject json) { return field.decodeField(json); }

    /**
     * The codec built here only decodes, and only from a JSON object; DataFixerUpper's also
     * encodes.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        App<Mu<O>, O> app = builder.apply(new Instance<>());
        return json -> app.decodeObject(json.getAsJsonObject());
    }

    public interface Mu<O> {}

    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }
    }
}
