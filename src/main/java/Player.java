/*
 * Holds a sprite's per-life state (phase, frame, timer, counters and flags) and restores it
 * through reset, which the constructor runs in mode 0.
 */
import javax.microedition.lcdui.Image;

public final class Player extends AnimatedSprite {
    int phase;
    int timer;
    int frame;
    int step;
    /**
     * Reset never touches speed, limit or offset, so their values survive every reset.
     */
    int speed = 10;
    int counter;
    int hits;
    int pending;
    int limit = 72;
    int offset = 0;
    boolean wasHit;
    boolean visible = false;
    boolean dying = false;
    boolean landed = false;
    boolean active = true;
    boolean flipped = false;
    boolean attacking = false;
    boolean dead = false;
    boolean looping;

    public Player(Image image, int w, int h) {
        super(image, w, h);
        this.reset(0);
    }

    // Mode 0 sets phase, frame and timer from scratch; mode 1 steps phase back and restarts the timer.
    // Every mode clears the counters and state flags.
    public final void reset(int mode) {
        if (mode == 0) {
            this.phase = 1;
            this.frame = 0;
            this.timer = 3;
        } else if (mode == 1) {
            // Has no lower bound: reset(1) at phase 1 leaves phase 0.
            this.phase--;
            this.timer = 3;
        }

        // Any other mode, such as 2, keeps phase, frame and timer but still clears everything
        // below.
        this.hits = 0;
        this.pending = 0;
        this.step = 0;
        this.counter = 0;
        this.wasHit = false;
        this.visible = false;
        this.dying = false;
        this.landed = false;
        // Active is the only flag a reset sets true.
        this.active = true;
        this.flipped = false;
        this.attacking = false;
        this.dead = false;
        this.looping = false;
    }
}
