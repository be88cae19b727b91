// Stand-in for DataFixerUpper's Codec: here only decoding from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /**
     * Returns the value itself, not a DataResult as DataFixerUpper does.
     */
    A decode(JsonElement json);

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
