/**
 * One slot of GameScreen's effects pool: the effect type, its position and the frame that
 * updateEffects advances, all starting at zero.
 */
class Effect {

    int type = 0;
    int y = 0;
    int frame = 0;
    int x = 0;
}
