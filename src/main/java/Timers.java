/**
 * Plain tick and state fields, every one starting at zero.
 */
class Timers {
    int elapsed = 0;
    int delay = 0;

    int count = 0;
    int lastTick = 0;

    int interval = 0;

    int phase = 0;
    int state = 0;
    int mode = 0;
    int index = 0;
    Timers() {
        lastTick = 0;
        phase = 0;
        state = 0;
        mode = 0;
        index = 0;
    }
}
