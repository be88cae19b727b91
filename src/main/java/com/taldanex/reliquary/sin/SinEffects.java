/*
 * Reports whether a sin punishment is hitting its own bearer; the answer is always false.
 */
package com.taldanex.reliquary.sin;

public final class SinEffects {
    private SinEffects() {
    }

    /**
     * Whether a sin punishment is hurting its own bearer right now. No sin punishment in this
     * build deals such a hit, so none is ever in progress.
     */
    public static boolean isApplyingSelfHit() {
        return false;
    }
}
