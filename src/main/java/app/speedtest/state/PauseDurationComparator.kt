package app.speedtest.state

// Orders entries by id, highest first.
class PauseDurationComparator : Comparator<SpeedEntry> {
    override fun compare(l0: SpeedEntry, l1: SpeedEntry): Int {
        // Compares explicitly rather than subtracting, so extreme ids cannot overflow.
        return if (l1.id == l0.id) 0 else if (l1.id > l0.id) 1 else -1
    }
}
