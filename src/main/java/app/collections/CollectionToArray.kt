/*
 * Copies a collection's elements into an array by walking its iterator, so a size that changes
 * during iteration still yields exactly the elements seen. The array starts at the reported size,
 * grows by about half when more elements arrive, and is trimmed or null-marked when fewer arrive.
 */
package app.collections

val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                // When the array is full and more elements follow, it grows: i = 4 gives (4 * 3 +
                // 1) ushr 1 = 6.
                if (i >= result.size) {
                    if (!iterator.hasNext())
                        return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    val newSize = (i * 3 + 1).ushr(1).takeIf { newSize ->
                        newSize > i
                    } ?: if (i < 2147483645) {
                        2147483645
                    } else {
                        // Reached only when i is already at the cap, so no larger array can be
                        // made.
                        throw OutOfMemoryError()
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements arrived than size reported, so the result is trimmed to the i
                    // actually read.
                    return result.copyOf(i)
                }
            }
        }
    }
    // Also reached when size is nonzero but the iterator yields nothing.
    return EMPTY_ARRAY
}

fun <T> Collection<*>.toArray(array: Array<T>): Array<T> {
    val size = size
    @Suppress("UNCHECKED_CAST")
    val array_ = array as Array<Any?>
    var i = 0
    if (size == 0) {
        if (array_.isNotEmpty())
            array_[0] = null
    } else {
        val iterator = iterator()
        if (iterator.hasNext()) {
            // Reflection keeps the runtime component type of the caller's array, so the cast back
            // to Array<T> holds.
            @Suppress("UNCHECKED_CAST")
            var result = if (size <= array_.size) array_
            else java.lang.reflect.Array.newInstance(array_.javaClass.componentType, size) as Array<Any?>

            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        @Suppress("UNCHECKED_CAST")
                        return result as Array<T>
                    }
                    // grow by about half, capped just below Int.MAX_VALUE
                    val newSize = (i * 3 + 1).ushr(1).takeIf { newSize ->
                        newSize > i
                    } ?: if (i < 2147483645) {
                        2147483645
                    } else {
                        throw OutOfMemoryError()
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    @Suppress("UNCHECKED_CAST")
                    return (if (result === array_) {
                        // The caller's array had spare room, so a null after the last element
                        // marks where the data ends.
                        result[i] = null
                        result
                    } else result.copyOf(i)) as Array<T>
                }
            }
        }
        if (array_.isNotEmpty())
            array_[0] = null
    }
    @Suppress("UNCHECKED_CAST")
    return array_ as Array<T>
}
