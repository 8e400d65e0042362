/*
 * Iterates in both directions over elements stored in a trie of 32-slot arrays, with each level
 * chosen by a 5-bit-shifted segment of the index. pathArray caches the node at each level, from
 * the root down to the leaf that holds the current index, and path is the number of levels.
 * Crossing a leaf boundary refills only the lower levels whose segments changed. When index equals
 * size, endReached is set and the path points at the leaf of the last element.
 */
package app.collections

internal class TrieIterator<out T>(root: Array<Any?>, index: Int, size: Int, var path: Int) : BaseIterator<T>(index, size) {
    var pathArray: Array<Any?> = arrayOfNulls<Any?>(path)
    var endReached: Boolean = false

    init {
        this.pathArray[0] = root
        this.endReached = this.index == this.size
        fillPath(this.index - if (this.endReached) 1 else 0, 1)
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val result = currentElement()
        ++index
        if (index == size) {
            endReached = true
        } else {
            // Levels are refilled only when the new index starts a leaf, that is, when its low
            // segment is 0.
            alignPath(0)
        }
        return result
    }

    override fun previous(): T {
        if (!hasPrevious()) throw NoSuchElementException()
        --index
        if (endReached) {
            endReached = false
            return currentElement()
        }
        // Moving backwards, a low segment of 31 means the index has just entered the previous
        // leaf.
        alignPath(31)
        return currentElement()
    }

    @Suppress("UNCHECKED_CAST")
    fun currentElement(): T {
        return (pathArray[path - 1] as Array<T>)[index and 31]
    }

    // Walks down from level `start`, storing the child node for `value` at each level.
    fun fillPath(value: Int, start: Int) {
        var shift = (path - start) * 5
        for (i in start until path) {
            pathArray[i] = (pathArray[i - 1] as Array<*>)[value.segment(shift)]
            shift -= 5
        }
    }

    // Refills the levels below the lowest one whose index segment differs from `mask`.
    fun alignPath(mask: Int) {
        var shift = 0
        while (index.segment(shift) == mask) {
            shift += 5
        }
        if (shift > 0) {
            val alignToLevel = path - 1 - shift / 5
            fillPath(index, alignToLevel + 1)
        }
    }

    fun reset(root: Array<out Any?>, index: Int, size: Int, path: Int) {
        this.index = index; this.size = size; this.path = path
        if (pathArray.size < path) pathArray = arrayOfNulls<Any?>(path)
        pathArray[0] = root
        endReached = this.index == this.size
        fillPath(this.index - if (endReached) 1 else 0, 1)
    }
}
