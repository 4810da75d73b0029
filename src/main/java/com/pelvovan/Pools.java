/*
 * Builds object pools on top of the support library's pools, wrapped in a ResettablePool.
 * ResettablePool creates a new object through the Factory when the backing pool is empty. It also
 * flips the in-pool flag of Poolable objects on acquire and release, and runs a Resetter before
 * each object goes back. List pools clear their lists on release, while Poolable pools use a
 * shared resetter that does nothing.
 */
package com.pelvovan;

import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SimplePool;
import android.support.v4.util.Pools.SynchronizedPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Pools {
    /**
     * Default capacity of 20 for the backing SynchronizedPool.
     */
    public static <T> Pool<List<T>> createListPool() {
        return createListPool(20);
    }

    /**
     * Each list is cleared when released, so a caller of acquire() never sees elements left by the
     * previous user.
     */
    public static <T> Pool<List<T>> createListPool(int listSize) {
        // listSize is the number of lists the pool keeps, not the length of any list.
        SynchronizedPool<List<T>> pool = new SynchronizedPool<>(listSize);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return newList();
            }

            public List<T> newList() {
                return new ArrayList<>();
            }
        };
        return createPool(pool, factory, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                object.clear();
            }
        });
    }

    public static <T extends Poolable> Pool<T> createPool(int poolSize, Factory<T> factory) {
        // Uses SimplePool, which does no locking, whereas the list pools use SynchronizedPool.
        return createPool(new SimplePool<T>(poolSize), factory);
    }

    private static <T extends Poolable> Pool<T> createPool(Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, Pools.<T>noOpResetter());
    }

    private static <T> Pool<T> createPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new Pools.ResettablePool<>(pool, factory, resetter);
    }

    // Backed by the same pool type as createListPool
    public static <T extends Poolable> Pool<T> createListStylePool(int listSize, Factory<T> factory) {
        Pool<T> pool = new SynchronizedPool<T>(listSize);
        return createPool(pool, factory, Pools.<T>noOpResetter());
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        // The unchecked cast is sound because the shared resetter never touches its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                }
            };

    private static final class ResettablePool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettablePool(
                Pool<T> pool,
                Factory<T> factory,
                Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty backing pool returns null, and the factory then supplies a new object, so
            // acquire hands out whatever the factory creates.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setInPool(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setInPool(true);
            }
            // The object is reset before it is offered back. The backing pool's answer is passed
            // on, so release returns false when the pool is already full and the object is not
            // kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Poolable {
        PoolState getPoolState();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Factory<T> {
        T create();
    }
}
