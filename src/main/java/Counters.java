/**
 * Plain counters, all starting at zero, with no behaviour of their own.
 */
class Counters {

    int total = 0;
    int misses = 0;
    int bonus = 0;
    int hits = 0;
}
