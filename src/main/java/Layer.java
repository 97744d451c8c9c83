/**
 * One background layer of GameScreen's pool: its position, the backgroundImages index it draws,
 * its downward speed and whether it wraps instead of being removed. It starts all zero and not
 * wrapping.
 */
class Layer {

    int x = 0;
    int y = 0;
    int image = 0;
    int speed = 0;
    boolean wraps = false;

    Layer() {}
}
