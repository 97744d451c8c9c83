/**
 * One bullet of GameScreen's pool: its position, the type indexing the bullet tables, the damage
 * it deals and whether the player fired it. The numbers start at zero and fromPlayer starts true.
 */
class Bullet {

    int x = 0; 
    int y = 0; 
    int type = 0;
    int damage = 0;
    boolean fromPlayer = true;
}
