/*
 * Holds the state of an animated enemy: frame size, health, movement flags and a per-type cooldown
 * and speed chosen in the constructor. stun and startAttack switch the flags, and startAttack has
 * no effect after stun, since the constructor is the only place that sets canAct to true.
 */
import javax.microedition.lcdui.Image;

/**
 * 
 * An animated monster.
 *
 * @see AnimatedSprite
 */
public final class Monster extends AnimatedSprite {
    int type;
    int cooldown;
    int speed;
    int health = 8;
    int timer;
    int frameWidth;
    private int frameHeight;
    boolean active = false;
    boolean dead = false;
    boolean idle;
    boolean hurt;
    private boolean canAct;
    boolean moving;
    int stateCounter = 0;
    int phase;
    int direction = 1;

    public Monster( Image i, int w, int h, int x, int y, int t ) {
        super( i, w, h );
        this.type = t;
        this.frameWidth = w;
        this.frameHeight = h;
        this.setPosition( x, y );
        this.setFrame( 0 );
        this.idle = true;
        this.active = false;
        this.dead = false;
        this.stateCounter = 0;
        this.direction = 1;
        canAct = true;
        moving = false;

        // Set cooldown and speed based on type
        if ( t == 10 ) {
            cooldown = 2;
            speed = 1;
        } else if ( t == 11 ) {
            cooldown = 2;
            speed = 1;
        } else if ( t == 12 ) {
            cooldown = 2;
            speed = 1;
        } else if ( t == 13 ) {
            cooldown = 5;
            speed = 2;
        } else if ( t == 14 ) {
            cooldown = 2;
            speed = 1;
        } else if ( t == 15 ) {
            cooldown = 10;
            speed = 1;
        } else if ( t == 16 ) {
            cooldown = 2;
            speed = 1;
        } else if ( t == 17 ) {
            cooldown = 50;
            speed = 1;
        }
        // Doubles the cooldown, so type 13 ends with 10 and type 17 with 100.
        cooldown <<= 1;
    }
    
    public final void stun() {
        idle = true;
        canAct = false;
        moving = false;
    }

    public final void startAttack() {
        if ( canAct ) {
            idle = false;
            moving = true;
            // Each accepted attack restarts timer at 6.
            timer = 6;
        }
    }

    /**
     * Returns the frame width passed to the constructor.
     */
    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }
}
