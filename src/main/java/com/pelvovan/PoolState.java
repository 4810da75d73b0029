/*
 * Holds one flag, written only through setInPool.
 */
package com.pelvovan;

/**
 * Whether a poolable object currently sits in its pool. Pools sets it on acquire and release.
 */
public class PoolState {
    private boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}
