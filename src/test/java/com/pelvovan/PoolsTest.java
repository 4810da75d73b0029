/*
 * Checks the pools that Pools builds on the support library's Pool interface: a list pool that
 * recycles lists, and two pool kinds for Poolable items whose PoolState is told of every acquire
 * and release. Item logs each setInPool value so the order of those calls can be asserted.
 */
package com.pelvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pools.Pool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /** Remembers each pool state that Pools sets. */
    static class Item implements Pools.Poolable {
        final List<Boolean> states = new ArrayList<>();
        private final PoolState state = new PoolState() {
            @Override
            public void setInPool(boolean inPool) {
                // super runs first so PoolState keeps its own flag; the log only adds to it.
                super.setInPool(inPool);
                states.add(inPool);
            }
        };

        @Override
        public PoolState getPoolState() {
            return state;
        }
    }

    private static final Pools.Factory<Item> FACTORY = new Pools.Factory<Item>() {
        @Override
        public Item create() {
            return new Item();
        }
    };

    @Test
    public void listPoolCreatesListsAndHandsBackReleasedOnesCleared() {
        Pool<List<String>> pool = Pools.createListPool();
        List<String> list = pool.acquire();
        assertNotNull(list);
        list.add("left over");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void poolablesFollowAcquireAndReleaseAndAFullPoolRefuses() {
        // With room for one item, two acquires create two items, each logging false. The first
        // release logs true; the second is refused because the place is taken, so second logs
        // nothing more.
        for (Pool<Item> pool : Arrays.asList(Pools.createPool(1, FACTORY), Pools.createListStylePool(1, FACTORY))) {
            Item first = pool.acquire();
            Item second = pool.acquire();
            assertEquals(Arrays.asList(false), first.states);
            assertTrue(pool.release(first));
            assertEquals(Arrays.asList(false, true), first.states);
            assertFalse(pool.release(second));
            assertSame(first, pool.acquire());
            assertEquals(Arrays.asList(false, true, false), first.states);
        }
    }
}
