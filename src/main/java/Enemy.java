/**
 * One enemy of GameScreen's pool. elapsed and delay are its x and y, type indexes the enemy
 * tables, health counts down as it is hit, phase is the frame its script counts from and interval
 * its sprite frame. deathTimer is 0 while it lives and counts up once it dies; item is what it
 * drops, and owner the slot of the enemy it is attached to. Every field starts at zero.
 */
class Enemy {
    int elapsed = 0;
    int delay = 0;

    int type = 0;
    int health = 0;

    int interval = 0;

    int phase = 0;
    int owner = 0;
    int item = 0;
    int deathTimer = 0;
    Enemy() {
        health = 0;
        phase = 0;
        owner = 0;
        item = 0;
        deathTimer = 0;
    }
}
