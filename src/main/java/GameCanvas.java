import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * The game screen, which loads the levels and runs the game.
 *
 * @see LevelLoader
 * @see Player
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The screen size
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * The loaded level and its number
     */
    LevelLoader level = new LevelLoader();
    int levelNumber;

    /**
     * The player and the level's objects
     */
    Player player;
    Vector items = new Vector();
    Vector creatures = new Vector();
    Vector monsters = new Vector();
    private Image itemImage;
    private Image creatureImage;
    private Image monsterImage;

    /**
     * The walking keys held
     */
    private boolean left;
    private boolean right;

    /**
     * The screen size must be set before startLevel, which places the player from screenHeight.
     * The images must be loaded before it too, because the level's objects are built from them.
     */
    public GameCanvas() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.player = new Player( ImageLoader.loadImage( "/player.png" ), 32, 32 );
        this.itemImage = ImageLoader.loadImage( "/item.png" );
        this.creatureImage = ImageLoader.loadImage( "/creature.png" );
        this.monsterImage = ImageLoader.loadImage( "/monster.png" );
        this.startLevel( 1 );

        // Start the game thread
        new Thread( this ).start();
    }

    // Loads a level and makes its objects from the markers
    final void startLevel( int n ) {
        this.levelNumber = n;
        this.level.loadMap( n );
        // Clearing here means a restarted level brings back collected items and dead monsters.
        this.items.removeAllElements();
        this.creatures.removeAllElements();
        this.monsters.removeAllElements();
        for ( int i = 0; i < this.level.pickups.size(); i++ ) {
            Marker m = ( Marker )this.level.pickups.elementAt( i );
            this.items.addElement( new Item( this.itemImage, m.x, m.y, m.type ) );
        }
        for ( int i = 0; i < this.level.hazards.size(); i++ ) {
            Marker m = ( Marker )this.level.hazards.elementAt( i );
            this.creatures.addElement( new Creature( this.creatureImage, m.x, m.y, m.x, m.y, m.type ) );
        }
        for ( int i = 0; i < this.level.blockers.size(); i++ ) {
            Marker m = ( Marker )this.level.blockers.elementAt( i );
            this.monsters.addElement( new Monster( this.monsterImage, 16, 16, m.x, m.y, 10 + m.type ) );
        }

        // The player starts on the floor at the map's left
        this.player.setPosition( 48, screenHeight - 48 );
        this.player.step = 0;
    }

    public void run() {
        while ( true ) {
            this.tick();
            this.repaint();
            try {
                // About 20 ticks a second. An interrupt ends the loop for good.
                Thread.sleep( 50 );
            } catch ( InterruptedException ex ) {
                return;
            }
        }
    }

    // One tick of the game
    final synchronized void tick() {
        Player p = this.player;

        // The view follows the player, never past the map's ends
        this.level.scrollX = Math.max( 0, Math.min( p.bounds.x + p.bounds.width / 2 - screenWidth / 2,
            this.level.tileMap.bounds.width - screenWidth ) );

        // Dying, then dead: the level starts again
        if ( p.dead ) {
            p.reset( 1 );
            this.startLevel( this.levelNumber );
            return;
        }
        if ( p.dying ) {
            // die() sets counter to 10: ten ticks of dying, then dead, and the next tick restarts.
            if ( --p.counter <= 0 ) {
                p.dead = true;
            }
            return;
        }

        // After a reset the player shows once its timer has run down
        if ( !p.visible ) {
            // Nothing moves while hidden. reset sets the timer to 3 ticks.
            if ( --p.timer <= 0 ) {
                p.visible = true;
            }
            return;
        }

        // Walk, attack for a short while, and fall
        if ( this.left || this.right ) {
            p.flipped = this.left;
            // Each axis is moved on its own, so a wall stops the walk but not the fall.
            this.move( p, this.left ? -4 : 4, 0 );
            p.nextFrame();
        }
        // counter also times dying, but the dying path has returned before this point.
        if ( p.attacking && --p.counter <= 0 ) {
            p.attacking = false;
        }
        // step is the vertical speed: +1 a tick while falling. A blocked move sets it to 1, so the
        // floor is tested again each tick. Landed counts only when blocked going down, never
        // against a ceiling.
        boolean free = this.move( p, 0, p.step );
        p.landed = !free && p.step > 0;
        p.step = free ? p.step + 1 : 1;
        if ( p.wasHit && --p.pending <= 0 ) {
            p.wasHit = false;
        }

        // The map's ends hold the player; the right one leads to the next level, but on the boss map
        int end = this.level.tileMap.bounds.width - p.bounds.width;
        if ( p.bounds.x >= end && this.levelNumber < 6 ) {
            this.startLevel( this.levelNumber + 1 );
            return;
        }
        if ( p.bounds.x < 0 || p.bounds.x > end ) {
            p.setPosition( p.bounds.x < 0 ? 0 : end, p.getY() );
        }

        // Falling below the map or a tile flagged 3 kills, one flagged 2 hurts
        if ( p.getY() > this.level.tileMap.getY() + this.level.mapPixelHeight || this.level.collidesTile( p, 3 ) ) {
            this.die();
            return;
        }
        if ( this.level.collidesTile( p, 2 ) ) {
            this.hurt();
        }

        // Creatures hurt
        for ( int n = 0; n < this.creatures.size(); n++ ) {
            Creature c = ( Creature )this.creatures.elementAt( n );
            if ( c.visible && p.collides( c ) ) {
                this.hurt();
            }
        }

        // Items show once on screen and are collected by touch
        for ( int n = 0; n < this.items.size(); n++ ) {
            Item i = ( Item )this.items.elementAt( n );
            // Once seen, an item stays visible.
            i.visible = i.visible || this.onScreen( i );
            if ( i.visible && !i.collected && p.collides( i ) ) {
                i.collected = true;
            }
        }

        // Monsters wake on screen, walk toward the player in attacks and rest between them
        int alive = 0;
        for ( int n = 0; n < this.monsters.size(); n++ ) {
            Monster m = ( Monster )this.monsters.elementAt( n );
            m.active = m.active || this.onScreen( m );
            if ( m.dead ) {
                continue;
            }
            alive++;
            if ( !m.active ) {
                continue;
            }
            // Monsters fall a fixed 4 px a tick.
            this.move( m, 0, 4 );
            if ( m.moving ) {
                m.direction = p.bounds.x < m.bounds.x ? -1 : 1;
                this.move( m, m.direction * m.speed, 0 );
                m.nextFrame();
                if ( --m.timer <= 0 ) {
                    m.moving = false;
                    m.idle = true;
                    m.stateCounter = m.cooldown;
                }
            } else if ( m.stateCounter > 0 ) {
                m.stateCounter--;
            } else {
                m.startAttack();
            }

            // Touching hurts the player, unless it attacks: each attack takes 1 health
            if ( p.collides( m ) ) {
                // An attacking player is never hurt by touch. m.hurt is cleared on each FIRE
                // press, so one attack takes at most 1 health from each monster.
                if ( !p.attacking ) {
                    this.hurt();
                } else if ( !m.hurt ) {
                    m.hurt = true;
                    if ( --m.health <= 0 ) {
                        m.stun();
                        m.dead = true;
                    }
                }
            }
        }

        // The boss map is done when its monsters are dead: the game begins again
        if ( this.levelNumber == 6 && alive == 0 ) {
            p.reset( 0 );
            this.startLevel( 1 );
        }
    }

    // Moves a sprite as far as solid tiles let it, along one axis; false when one stopped it
    private boolean move( Sprite s, int dx, int dy ) {
        boolean free = true;

        // Touching edges count, so the area tested lies one pixel inside the sprite
        while ( ( dx != 0 || dy != 0 )
                && this.level.collidesTileAt( s, 1, dx + 1, dy + 1, s.bounds.width - 2, s.bounds.height - 2 ) ) {
            dx -= dx > 0 ? 1 : ( dx < 0 ? -1 : 0 );
            dy -= dy > 0 ? 1 : ( dy < 0 ? -1 : 0 );
            free = false;
        }
        s.setPosition( s.bounds.x + dx, s.getY() + dy );
        return free;
    }

    /**
     * A sprite touching either view edge counts as on screen.
     */
    private boolean onScreen( Sprite s ) {
        return s.bounds.x + s.bounds.width >= this.level.scrollX && s.bounds.x <= this.level.scrollX + screenWidth;
    }

    // One touch hurts once, then a short grace; the third hurt kills
    private void hurt() {
        if ( !this.player.wasHit ) {
            this.player.wasHit = true;
            this.player.pending = 40;
            if ( ++this.player.hits >= 3 ) {
                this.die();
            }
        }
    }

    /**
     * Attacking is cleared because counter is now the dying timer.
     */
    private void die() {
        this.player.dying = true;
        this.player.attacking = false;
        this.player.counter = 10;
    }

    protected synchronized void keyPressed( int keyCode ) {
        int action = this.getGameAction( keyCode );
        if ( action == LEFT ) {
            this.left = true;
        } else if ( action == RIGHT ) {
            this.right = true;
        } else if ( action == UP && this.player.landed ) {
            // Jump
            this.player.step = -this.player.speed;
            this.player.landed = false;
        } else if ( action == FIRE && !this.player.dying ) {
            // A new attack, which hits each monster once
            this.player.attacking = true;
            this.player.counter = 8;
            for ( int n = 0; n < this.monsters.size(); n++ ) {
                ( ( Monster )this.monsters.elementAt( n ) ).hurt = false;
            }
        }
    }

    protected synchronized void keyReleased( int keyCode ) {
        int action = this.getGameAction( keyCode );
        if ( action == LEFT ) {
            this.left = false;
        } else if ( action == RIGHT ) {
            this.right = false;
        }
    }

    protected synchronized void paint( Graphics g ) {
        // Backdrops behind the tiles
        g.setColor( 0 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        if ( this.level.backgroundImage != null ) {
            g.drawImage( this.level.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
        if ( this.level.foregroundImage != null ) {
            g.drawImage( this.level.foregroundImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT );
        }

        // The level and its sprites, moved by the view's offset
        g.translate( -this.level.scrollX, 0 );
        this.level.tileMap.paint( g );
        for ( int n = 0; n < this.items.size(); n++ ) {
            Item i = ( Item )this.items.elementAt( n );
            if ( i.visible && !i.collected ) {
                i.paint( g );
            }
        }
        for ( int n = 0; n < this.creatures.size(); n++ ) {
            Creature c = ( Creature )this.creatures.elementAt( n );
            if ( c.visible ) {
                c.paint( g );
            }
        }
        for ( int n = 0; n < this.monsters.size(); n++ ) {
            Monster m = ( Monster )this.monsters.elementAt( n );
            if ( !m.dead ) {
                m.paint( g );
            }
        }
        // The player is drawn last, on top of all other sprites.
        if ( this.player.visible ) {
            this.player.paint( g );
        }
        g.translate( this.level.scrollX, 0 );
    }
}
