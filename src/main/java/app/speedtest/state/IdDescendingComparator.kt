/*
 * Equal ids compare as 0, so a stable sort keeps their order; ids 3, 9, 5 end as 9, 5, 3.
 */
package app.speedtest.state

// Orders entries by id, highest first.
class IdDescendingComparator : Comparator<SpeedEntry> {
    override fun compare(a: SpeedEntry, b: SpeedEntry): Int {
        // Compares explicitly rather than subtracting, so extreme ids cannot overflow.
        return if (b.id == a.id) 0 else if (b.id > a.id) 1 else -1
    }
}
