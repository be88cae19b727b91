// Stand-in for DataFixerUpper's MapCodec: a codec read from one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public record MapCodec<A>(String name, Codec<A> codec) {
    public A decodeField(JsonObject json) {
        if (!json.has(name)) throw new IllegalArgumentException("No key " + name + " in " + json);
        return codec.decode(json.get(name));
    }

    /**
     * Ignores the getter; nothing is encoded here.
     */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this); }
}
