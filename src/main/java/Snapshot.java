/**
 * Four int slots and an active flag; it starts all zero and inactive.
 */
class Snapshot {

    int first = 0;
    int second = 0;
    int third = 0;
    int fourth = 0;
    boolean active = false;

    Snapshot() {}
}
