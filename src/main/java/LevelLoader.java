import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 
 * The class responsible for level loading and setup.
 * 
 * Loads the levels from the MAP files.
 * 
 * @see TileMap
 * @see GameCanvas
 * @see ImageLoader
 * @see Marker
 */
public final class LevelLoader {

    Image  mapImage;
    Image  backgroundImage;
    Image  foregroundImage;
    TileMap tileMap;
    InputStream  mapStream = null;
    byte[] tileData;
    int  mapWidth;
    int  mapHeight;
    int  mapPixelHeight;
    int  scrollX;
    int  scrollLimit;
    /**
     * Marker lists rebuilt by every loadMap call. fillObjects clears each list before filling it.
     */
    Vector blockers = new Vector();
    Vector hazards = new Vector();
    Vector pickups = new Vector();

    // Positions and types for blockers
    int[][] blockerData = {
        {
            1008, // x
              112, // y
                0, // type
            1264, // x
              112, // y
                1, // type
             704, // x
             144, // y
               0
        },
        {
            752, // x
            128, // y
              0, // type
            1008, // x
            128, // y
              1, // type
            1328, // x
            256, // y
               0
        },
        {
            944, // x
            112, // y
              0, // type
            1200, // x
            112, // y
              1
        },
        {
            1536, // x
             128, // y
               2, // type
              464, // x
              224, // y
               2, // type
              816, // x
              224, // y
               0
        },
        {
              704, // x
              224, // y
                2
        },
        {
                0, // x
                0, // y
                2
        }
    };

    // Positions for hazards
    int[][] hazardData = {
        {
             720, // x
              64, // y
               0, // type
             752, // x
              64, // y
               0, // type
             784, // x
              64, // y
               0, // type
            1040, // x
              64, // y
               0, // type
            1072, // x
              64, // y
               0, // type
            1104, // x
              64, // y
               0, // type
            1136, // x
              64, // y
               0, // type
            1168, // x
              64, // y
               0, // type
            1200, // x
              64, // y
               0, // type
            1232, // x
              64, // y
               0, // type
            1264, // x
              64, // y
               0, // type
            1296, // x
              64, // y
               0, // type
             112, // x
              80, // y
               0, // type
             528, // x
              80, // y
               0, // type
             912, // x
              96, // y
               0, // type
             192, // x
             128, // y
               0, // type
             608, // x
             128, // y
               0, // type
             640, // x
             128, // y
               0, // type
            1296, // x
             176, // y
               0, // type
            1600, // x
             176, // y
               0, // type
             736, // x
             224, // y
               2, // type
            1200, // x
             224, // y
               2
        },
        {
              192, // x
               80, // y
                0, // type
              224, // x
               80, // y
                0, // type
              256, // x
               80, // y
                0, // type
              480, // x
               80, // y
                0, // type
              512, // x
               80, // y
                0, // type
              592, // x
               80, // y
                0, // type
              672, // x
               80, // y
                0, // type
              816, // x
               80, // y
                0, // type
              848, // x
               80, // y
                0, // type
              880, // x
               80, // y
                0, // type
              912, // x
               80, // y
                0, // type
              944, // x
               80, // y
                0, // type
              976, // x
               80, // y
                0, // type
             1008, // x
               80, // y
                0, // type
             1360, // x
              176, // y
                0, // type
             1408, // x
              176, // y
                0, // type
             1456, // x
              176, // y
                0, // type
              512, // x
              192, // y
                0, // type
              848, // x
              224, // y
                2, // type
              368, // x
              240, // y
                1
        },
        {
             240, // x
              16, // y
               0, // type
             800, // x
              64, // y
               0, // type
             192, // x
              96, // y
               0, // type
             288, // x
              96, // y
               2, // type
             560, // x
             112, // y
               0, // type
             640, // x
             112, // y
               0, // type
             720, // x
             112, // y
               0, // type
             128, // x
             128, // y
               0, // type
            1072, // x
             192, // y
               0, // type
            1104, // x
             192, // y
               0, // type
            1136, // x
             192, // y
               0, // type
            1168, // x
             192, // y
               0, // type
            1200, // x
             192, // y
               0, // type
            1232, // x
             192, // y
               0, // type
             736, // x
             224, // y
               4
        },
        {
             1456, // x
               80, // y
                0, // type
             1264, // x
               96, // y
                0, // type
              464, // x
              112, // y
                0, // type
              496, // x
              112, // y
                0, // type
              464, // x
              144, // y
                0, // type
              496, // x
              144, // y
                0, // type
              848, // x
              144, // y
                0, // type
              896, // x
              144, // y
                0, // type
              256, // x
              176, // y
                0, // type
              288, // x
              176, // y
                0, // type
              384, // x
              176, // y
                4, // type
              464, // x
              176, // y
                0, // type
              496, // x
              176, // y
                0, // type
              144, // x
              192, // y
                0, // type
              672, // x
              240, // y
                2, // type
             1088, // x
              240, // y
                4
        },            
        {
              672, // x
              144, // y
                0, // type
              704, // x
              144, // y
                0, // type
              736, // x
              144, // y
                0, // type
              768, // x
              144, // y
                0, // type
             1376, // x
              144, // y
                0, // type
             1440, // x
              144, // y
                0, // type
             1504, // x
              144, // y
                0, // type
             1568, // x
              144, // y
                0, // type
             1088, // x
              160, // y
                0, // type
             1152, // x
              160, // y
                0, // type
             1216, // x
              160, // y
                0, // type
             1280, // x
              160, // y
                0, // type
              176, // x
              176, // y
                0, // type
              192, // x
              176, // y
                0, // type
              368, // x
              176, // y
                0, // type
              384, // x
              176, // y
                0, // type
              528, // x
              224, // y
                3, // type
             1152, // x
              224, // y
                4
       }
    };

    // Coordinates for pickups
    int[][] pickupData = {
        {
              656, // x
               96, // y
                1, // type
             1520, // x
              112, // y
                1, // type
              304, // x
              176, // y
                0, // type
              656, // x
              192, // y
                0, // type
              400, // x
              208, // y
                0, // type
              880, // x
              208, // y
                0, // type
             1328, // x
              208, // y
                0
        },
        {
              640, // x
               80, // y
                1, // type
             1008, // x
               96, // y
                1, // type
              352, // x
              112, // y
                1, // type
              208, // x
              160, // y
                0, // type
             1472, // x
              160, // y
                1, // type
              624, // x
              176, // y
                0, // type
              496, // x
              208, // y
                2, // type
             1008, // x
              208, // y
                2, // type
             1232, // x
              208, // y
                0
        },
        {
              288, // x
               64, // y
                0, // type
              560, // x
              112, // y
                0, // type
              720, // x
              112, // y
                0, // type
              128, // x
              128, // y
                0, // type
              560, // x
              192, // y
                1, // type
              800, // x
              192, // y
                1, // type
             1072, // x
              208, // y
                2, // type
             1216, // x
              208, // y
                2, // type
             1520, // x
              208, // y
                2
        },
        {
             1536, // x
               80, // y
                1, // type
              864, // x
               96, // y
                1, // type
             1264, // x
               96, // y
                0, // type
              224, // x
              128, // y
                1, // type
              400, // x
              144, // y
                0, // type
             1376, // x
              144, // y
                0, // type
              272, // x
              176, // y
                0, // type
              736, // x
              208, // y
                2, // type
             1072, // x
              208, // y
                2
        },
        {
              1200, // x
                 0, // y
                 2, // type
              1232, // x
                 0, // y
                 2, // type
              1264, // x
                 0, // y
                 2, // type
              1296, // x
                 0, // y
                 2, // type
              1328, // x
                 0, // y
                 2, // type
              1360, // x
                 0, // y
                 2, // type
              1392, // x
                 0, // y
                 2, // type
              1424, // x
                 0, // y
                 2, // type
              1456, // x
                 0, // y
                 2, // type
              1488, // x
                 0, // y
                 2, // type
              1520, // x
                 0, // y
                 2, // type
              1552, // x
                 0, // y
                 2, // type
               192, // x
               80, // y
                 0, // type
               384, // x
               80, // y
                 0, // type
               560, // x
               80, // y
                 0, // type
              1136, // x
               192, // y
                 1, // type
               880, // x
               208, // y
                 1, // type
               992, // x
               208, // y
                 1
        },
        {   
        	    // Pickup for the last map
               160, // x
               174, // y
                 0, // type
               140, // x
               112, // y
                 1
        },
    };

    /**
     * Loads "/<lvl>.MAP": one byte for the width, one for the height, then width*height tile bytes
     * row by row. Byte n is cell (n % width, n / width), so with width 100, n = 205 is cell (5,
     * 2).
     */
    public final void loadMap( int lvl ) {
        // Set initial offsets
        this.scrollX = -100;
        // These scroll values are the same for every level.
        this.scrollLimit = 232;

        try {
            // Open map file
            mapStream = getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( lvl ).append( ".MAP" ).toString() );
            
            // Load the correct tilemap image
            if ( lvl == 1 || lvl == 2 ) {
                mapImage = ImageLoader.loadImage( "/map1.png" );
                backgroundImage = ImageLoader.loadImage( "/bg0.png" );
                foregroundImage = ImageLoader.loadImage( "/bg1.png" );
            } else if ( lvl == 3 || lvl == 4 ) {
                mapImage = ImageLoader.loadImage( "/map2.png" );
                backgroundImage = ImageLoader.loadImage( "/bg2.png" );
                foregroundImage = ImageLoader.loadImage( "/bg3.png" );
            } else if ( lvl == 5 ) {
                backgroundImage = null;
                foregroundImage = ImageLoader.loadImage( "/bg3.png" );
                mapImage = ImageLoader.loadImage( "/map3.png" );
            } else if ( lvl == 6 ) {
                // The final stage uses the boss map
                foregroundImage = null;
                mapImage = ImageLoader.loadImage( "/bossMap.png" );
            }

            // Load dimensions
            mapWidth = mapStream.read();
            mapHeight = mapStream.read();

            // Load tile data
            tileData = new byte[ mapWidth * mapHeight ];
            mapStream.read( tileData );
            
            // Create the tilemap
            tileMap = new TileMap( mapWidth, mapHeight, mapImage, 16, 16 );
            // Aligns the bottom of the map with the bottom of the screen. For example, 14 rows of
            // 16 px are 224 px tall, so the map is placed at y = screenHeight - 224.
            tileMap.setPosition( 0, GameCanvas.screenHeight - ( 16 * mapHeight ) );

            // Set up the tilemap flags for each type of level and stage
            if ( lvl == 1 || lvl == 2 ) {
                for ( int n = 0; n < tileData.length; n++ ) {
                    // Set tiles
                    if ( tileData[ n ] > 17 ) {
                        tileMap.setTile( n % mapWidth, n / mapWidth, 0 );
                    } else {
                        tileMap.setTile( n % mapWidth, n / mapWidth, tileData[ n ] );
                    }

                    // Set tile flags
                    if ( tileData[ n ] != 0 && tileData[ n ] <= 13 ) {
                        if ( tileData[ n ] == 12 ) {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 2 );
                        } else if ( tileData[ n ] == 13 ) {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 3 );
                        } else {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 1 );
                        }
                    } else {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 0 );
                    }
                }
            } else if ( lvl == 3 || lvl == 4 ) {
                // Same scheme shifted by one: tile 13 gets flag 2, tile 14 flag 3, tiles 1 to 12
                // flag 1. Tiles above 19 are drawn empty.
                for ( int n = 0; n < tileData.length; n++ ) {
                    // Set tiles
                    if ( tileData[n] > 19 ) {
                        tileMap.setTile( n % mapWidth, n / mapWidth, 0 );
                    } else {
                        tileMap.setTile( n % mapWidth, n / mapWidth, tileData[ n ] );
                    }

                    // Set tile flags
                    if ( tileData[n] != 0 && tileData[n] <= 14 ) {
                        if ( tileData[n] == 13 ) {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 2 );
                        } else if ( tileData[n] == 14 ) {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 3 );
                        } else {
                            tileMap.setFlag( n % mapWidth, n / mapWidth, 1 );
                        }
                    } else {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 0 );
                    }
                }
            } else if ( lvl == 5 ) {
                // Only flag 1 is used here, for tiles 1 to 10. Tiles 11 and 12 are drawn without a
                // flag, and tiles above 12 are drawn empty.
                for ( int n = 0; n < tileData.length; n++ ) {
                    // Set tiles
                    if ( tileData[n] > 12 ) {
                        tileMap.setTile( n % mapWidth, n / mapWidth, 0 );
                    } else {
                        tileMap.setTile( n % mapWidth, n / mapWidth, tileData[n] );
                    }

                    // Set tile flags
                    if ( tileData[n] != 0 && tileData[n] <= 10 ) {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 1 );
                    } else {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 0 );
                    }
                }
            } else if ( lvl == 6 ) {
                // Every tile value is drawn as stored. Tiles 1 to 3 get flag 1.
                for ( int n = 0; n < tileData.length; n++ ) {
                    // Set tiles
                    tileMap.setTile( n % mapWidth, n / mapWidth, tileData[n] );

                    // Set tile flags
                    if ( tileData[n] != 0 && tileData[n] <= 3 ) {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 1 );
                    } else {
                        tileMap.setFlag( n % mapWidth, n / mapWidth, 0 );
                    }
                }
            }

            // Create list of blockers, hazards and pickups
            if ( lvl < 6 ) {
                this.fillObjects( blockerData[ lvl - 1 ], blockers );
                this.fillObjects( hazardData[ lvl - 1 ], hazards );
                this.fillObjects( pickupData[ lvl - 1 ], pickups );
            } else {
                this.fillObjects( blockerData[ lvl - 1 ], blockers );
                hazards.removeAllElements();
                this.fillObjects( pickupData[ lvl - 1 ], pickups );
            }
            
            // Set up dimensions
            mapPixelHeight = tileMap.getHeight();
        } catch ( Exception ex ) {
            // A missing map file leaves mapStream null, and the first read then throws. Every such
            // failure is only printed, and fields set before the failure keep their new values.
            System.out.println( new StringBuffer().append( "map dat " ).append( ex ).toString() );
        } finally {
            // Close the stream
            try {
                // Runs even when the stream was never opened; the exception from a null stream is
                // swallowed here.
                mapStream.close();
            } catch ( Exception unused ) {
            } 
        }
    }

    /**
     * objList holds x, y, type triples, and the list is cleared first. An empty array just empties
     * the vector. y is shifted by the map's top, so with the map at y = -16 the triple 704, 224, 2
     * becomes Marker(704, 208, 2).
     */
    public final void fillObjects( int[] objList, Vector objVec ) {
        // Clear the Vector first
        objVec.removeAllElements();
        
        // Fill the vector with Markers
        int n = 0;
        while ( true ) {
            if ( n >= objList.length ) {
                return;
            }
            
            // A Marker is created only at indices 0, 3, 6 and so on. The array length must be a
            // multiple of 3, otherwise reading n + 1 or n + 2 goes past the end and throws.
            if ( n % 3 == 0 ) {
                objVec.addElement( new Marker( objList[ n ], objList[ n + 1 ] + tileMap.getY(), objList[ n + 2 ] ) );
            }

            ++n;
        }
    }

    public final boolean collidesTile( Sprite sprite, int n ) {
        // n is a tile flag value as assigned in loadMap.
        return tileMap.collidesFlag( sprite, n );
    }

    public final boolean collidesTileAt( Sprite sprite, int n, int x, int y, int w, int h ) {
        // The area is offset from the sprite by x, y and has size w by h, not the sprite's own
        // size.
        return tileMap.collidesFlagAt( sprite, n, x, y, w, h );
    }
}
