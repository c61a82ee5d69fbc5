/*
 * Wraps a list of Delayed items so that each element's value() is only called when that element is
 * read through get, iteration, firstOrNull or lastOrNull; map stacks further transforms the same
 * way.
 */
package ru.valvoro.core

class DelayedArray<BaseType, TargetType>(
    base: List<Delayed<BaseType>>,
    transform: ((BaseType) -> TargetType)? = null
) : Collection<TargetType> {
    /**
     * With a transform, each new item calls its base item's value() only when it is itself read,
     * so nothing is computed at construction.
     */
    private val items = transform?.run {
        base.map { Delayed { transform(it.value()) } }
    } ?: base.mapNotNull { it as? Delayed<TargetType> }

    fun getBase() = items

    fun firstOrNull(): TargetType? = items.firstOrNull()?.value()

    fun forEachIndexed(action: ((Pair<Int, () -> TargetType>) -> Unit)) {
        items.forEachIndexed { index, delayed ->
            action(index to delayed::value)
        }
    }

    fun get(i: Int) = items[i].value()

    override val size: Int
        get() = items.size

    override fun isEmpty() = items.isEmpty()

    fun lastOrNull(): TargetType? = items.lastOrNull()?.value()

    /**
     * Chains onto the current items, so the original and every earlier transform run again on each
     * read.
     */
    fun <V> map(transform: (TargetType) -> V) = DelayedArray(items, transform)

    override fun iterator() = SdkIterator()

    override fun contains(element: TargetType) = false

    override fun containsAll(elements: Collection<TargetType>) = false

    inner class SdkIterator : Iterator<TargetType> {
        private var index = 0
        override fun hasNext(): Boolean = index < size
        /**
         * Reads through get, so each step calls value() on that item.
         */
        override fun next(): TargetType = get(index++)
    }
}

/**
 * Wraps each existing element in its own Delayed, with no transform.
 */
val <E> Collection<E>.delayed: DelayedArray<E, E>
    get() = DelayedArray(this.map { Delayed(it) })
