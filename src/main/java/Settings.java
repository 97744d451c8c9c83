/**
 * Defaults: health starts at 50 of a 100 maximum; speed is 1 and step is 2.
 */
class Settings {
    int startHealth = 50;
    int maxHealth = 100;
    int rowHeight = 19;
    int columnWidth = 20;
    int index = 0;
    int limit = 100;
    int offset = 0;
    int counter = 0;
    int speed = 1;
    int step = 2;
    int marker = 0;
    int level = 0;

    boolean paused = false;
}
