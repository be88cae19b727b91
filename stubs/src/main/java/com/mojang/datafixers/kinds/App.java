// Stand-in for DataFixerUpper's App: here a value read from a JSON object.
package com.mojang.datafixers.kinds;

import com.google.gson.JsonObject;

public interface App<F, A> {
    /**
     * Added here; DataFixerUpper's App declares no methods.
     */
    A decodeObject(JsonObject json);
}
