/**
 * The ship of GameScreen: the pilot index, position, drawn size, energy, held direction, speed
 * step, banking frame, weapon level and bombs. It starts at x 50, y 100 with 100 energy, one
 * bomb, speed step 0 and the level frame (bankFrame 2).
 */
class Pilot {
    int x = 50;
    int y = 100;
    int width = 19;
    int height = 20;
    int index = 0;
    int energy = 100;
    int bombSlot = 0;
    int speedStep = 0;
    int bombs = 1;
    int bankFrame = 2;
    int direction = 0;
    int level = 0;

    boolean bombActive = false;
}
