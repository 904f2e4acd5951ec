/*
 * Tests the Kotlin toArray helpers through their Java-facing class CollectionToArrayKt, using a
 * collection whose reported size disagrees with what its iterator yields. That mismatch checks
 * that the helpers follow iteration rather than size(): the result length matches the elements
 * actually produced.
 */
package app.collections;

import org.junit.Test;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CollectionToArrayTest {

    /** A collection whose size() may differ from what its iterator yields. */
    private static AbstractCollection<String> collection(int size, String... items) {
        // Arrays.asList(items) backs the iterator, so items fixes what is yielded while size can
        // be set to any value.
        return new AbstractCollection<String>() {
            @Override
            public Iterator<String> iterator() {
                return Arrays.asList(items).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    /** toArray() copies exactly what the iterator yields, growing or trimming past size(). */
    @Test
    public void toArrayCopiesWhatIsIterated() {
        // size reports 2 but five elements come out, so the result must grow to length 5.
        assertArrayEquals(new Object[]{"a", "b", "c", "d", "e"}, CollectionToArrayKt.toArray(collection(2, "a", "b", "c", "d", "e")));
        // size reports 3 but only one element comes out, so the result is trimmed to length 1.
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKt.toArray(collection(3, "a")));
        // An empty collection gets the shared empty array itself, not a new one.
        assertSame(CollectionToArrayKt.getEMPTY_ARRAY(), CollectionToArrayKt.toArray(List.of()));
    }

    /** toArray(array) fills a roomy array with a null after the last element, else makes one of its type. */
    @Test
    public void toArrayWithArrayFillsOrReplacesIt() {
        String[] roomy = {"x", "x", "x", "x"};
        assertSame(roomy, CollectionToArrayKt.toArray(List.of("a", "b"), roomy));
        // Two elements go into four slots: index 2 becomes null and index 3 keeps its x.
        assertArrayEquals(new String[]{"a", "b", null, "x"}, roomy);

        String[] small = {"x"};
        // Three elements don't fit into one slot, so a new array is made with the argument's
        // runtime type, String[].
        Object[] grown = CollectionToArrayKt.toArray(collection(2, "a", "b", "c"), small);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[]{"a", "b", "c"}, grown);

        String[] marker = {"x", "x"};
        // Nothing is iterated although size reports 2, so the given array comes back with null at
        // index 0.
        assertSame(marker, CollectionToArrayKt.toArray(collection(2), marker));
        assertNull(marker[0]);
    }
}
