/*
 * An immutable chain of coroutine context elements, where b is the newest element and a holds the
 * rest: either another c_2 or a single element. get walks from newest to oldest, fold visits
 * oldest first, and minusKey rebuilds only the part of the chain that changes.
 */
package f4

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class c_2(
    b: Element,
    left: CoroutineContext
) : CoroutineContext, Serializable {
    val a: CoroutineContext = left
    val b: Element = b

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            // The element nearest the newest end wins when a key matches.
            cur.b[key]?.let { return it }
            val next = cur.a
            if (next is c_2) {
                cur = next
            } else {
                // The chain's tail is a lone element, which returns itself or null for the key.
                return next[key]
            }
        }
    }

    /**
     * Recursing into a before applying b passes the oldest element first and b last.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(a.fold(initial, operation), b)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // Removing b just exposes the rest of the chain.
        b[key]?.let { return a }
        val newLeft = a.minusKey(key)
        return when {
            // The key is absent, so the same instance comes back.
            newLeft === a -> this
            // Only b remains, so it stands alone without a wrapper.
            newLeft === EmptyCoroutineContext -> b
            else -> c_2(b, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is c_2) return false
        // a chain always holds at least two elements
        var otherSize = 2
        var cur: c_2 = other
        while (true) {
            cur = cur.a as? c_2 ?: break
            otherSize++
        }
        var size = 2
        cur = this
        while (true) {
            cur = cur.a as? c_2 ?: break
            size++
        }
        // Chains of different length cannot be equal; order does not matter, only that each
        // element is found.
        if (otherSize != size) return false
        // every element of this chain must be found in the other one
        cur = this
        while (true) {
            if (other[cur.b.key] != cur.b) return false
            val next = cur.a
            if (next !is c_2) {
                next as Element
                return other[next.key] == next
            }
            cur = next
        }
    }

    override fun hashCode(): Int = a.hashCode() + b.hashCode()

    /**
     * Example: with X added before Y, the result is "[X, Y]".
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
