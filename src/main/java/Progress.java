/**
 * Field holder; the counts start at zero and enabled starts true.
 */
class Progress {

    int levelCount = 0; 
    int scoreBase = 0; 
    int highScore = 0;
    int bestStreak = 0;
    boolean enabled = true;
}
