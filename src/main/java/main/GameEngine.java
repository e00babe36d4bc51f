package main;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.ActorManager;
import unnamed.Attributes;
import unnamed.Bounds;
import unnamed.BitmapFont;
import unnamed.DataReader;
import unnamed.FrameTimer;
import unnamed.Frame;
import unnamed.GameResources;
import unnamed.GameScreen3;
import unnamed.LevelEntities;
import unnamed.LevelLayer;
import unnamed.MapLoader;
import unnamed.ObjectState;
import unnamed.PlayerController;
import unnamed.Point;
import unnamed.PopUpMenu;
import unnamed.SlotManager;
import unnamed.SpriteImage;
import unnamed.StageSetup;
import unnamed.TextPanel;
import unnamed.TextRenderer;
import unnamed.TileMap;
import unnamed.Viewport;

/**
 * Holds the loading-stage steps and shared static helpers for text styling, collision tests and
 * the stage wipe. Most fields are static, so every instance shares them.
 */
public final class GameEngine  {

    //Stage Data
    public static boolean loadingImageEnabled;
    public static boolean  backgroundsEnabled;
    public static boolean loadingWorld;
    public static boolean showHelp;
    public static boolean gameOver;
    private static boolean  busy ;
    public static boolean redrawPending = false;
    public static boolean blinking= false;
    public static byte menuFontHeight;

    public static byte statsFontHeight;
    private static byte selectWidth;

    public SpriteImage loadingImage;

    public static byte stage ;
    public  boolean loadingScreenShown ;
    public  boolean loadingDone;

    private SlotManager fontSlots;
    public final static String[] entityImagePaths = { TextKeys.PNG_BOX , TextKeys.PNG_BOX_SFX};
    public final static String[][] levelImagePaths =
       {{ TextKeys.PNG_MAPOBJECT ,  TextKeys.PNG_LEVEL123_MAPOBJECT , TextKeys.PNG_TUTORIAL_TEXT },{TextKeys.PNG_MAPOBJECT,TextKeys.PNG_LEVEL123_MAPOBJECT},{TextKeys.PNG_MAPOBJECT,TextKeys.PNG_LEVEL123_MAPOBJECT},
        { TextKeys.PNG_MAPOBJECT},{ TextKeys.PNG_MAPOBJECT},
        { TextKeys.PNG_MAPOBJECT},{ TextKeys.PNG_MAPOBJECT},
        { TextKeys.PNG_MAPOBJECT},{ TextKeys.PNG_MAPOBJECT},
        { TextKeys.PNG_MAPOBJECT},};

    public static short screenWidth;
    public static short screenHeight;

    public static Viewport painter;
    public static FrameTimer clock;
    public static TextRenderer font;
    public static ObjectState textStyle;
    public static TextPanel scrollArea;
    public static Attributes listStyle;
        

    public static String[] textLines;
    public static String[] languageLines;

    public static Bounds screenRect;
    public static int menuSelection;
    public static int frameCount;

    public int soundTextId;
    public static byte savedLevel =0;
    public static int levelIndex;

    public static int loadMode;

    public PlayerController playerController;
    public ActorManager enemyGroup;

    public static int viewX , viewY;
    public static DataReader dataReader;

    public Point displacement;

    public LevelLayer levelLayer;
    public StageSetup stageSetup;

    public MapLoader mapLoader;

    public PopUpMenu levelItems;

    public  LevelEntities levelEntities ;

    public static final void clampView( short x, short y){

        // Converts a tile position to a pixel scroll offset that keeps the tile leftBound pixels
        // from the left edge, floored at 0. If TILE_WIDTH were 16 and leftBound 40, x=10 gives 120
        // and x=2 gives 0.
        viewX = x * TileMap.TILE_WIDTH - GameScreen3.leftBound  <= 0 ? 0 : x * TileMap.TILE_WIDTH- GameScreen3.leftBound  ;


        viewY = y * TileMap.TILE_HEIGHT - (screenHeight -GameScreen3.bottomBound ) <= 0 ? 0 :
                y* TileMap.TILE_HEIGHT -(screenHeight -GameScreen3.bottomBound );

            // Keeps the view from scrolling past the map's bottom edge. This runs after the floor
            // above, so a map shorter than the screen ends with a negative viewY.
            if(viewY + screenHeight  >  TileMap.mapHeight )
                viewY =  TileMap.mapHeight - screenHeight  ;


    }



    public int progressPercent;
    /**
     * Runs the one step for the current stage value. Stages must run in order, because stage 9
     * reads the font built in stage 6 and the slot sizes stored in stage 7.
     */
    public final void updateStage(){

        //---------------splash screen flags----------------------
        if( stage == 5 ){
            loadingImageEnabled = true;
            backgroundsEnabled = true;
            loadingWorld = false;
            showHelp = false;
            gameOver = false;
            busy = false;
            busy = false;

        }
        if( stage == 6 )
        {
            // screenRect is sized here before the renderer and the panel are built from it.
            displacement  = new Point();

            wipeRect = new Bounds();
            exitRect = new Bounds();
            dataReader = new   DataReader( );
            clock = new FrameTimer();
            screenRect = new Bounds();
            screenRect.setBounds( 0 , 0 ,screenWidth  , screenHeight );
            fontSlots = SlotManager.getInstance();
            font = new TextRenderer( screenRect );

            textStyle = new ObjectState(  font );
            scrollArea = new TextPanel( screenRect );
            listStyle = new Attributes( scrollArea );
            painter = new Viewport( screenWidth , screenHeight );

        }
        //---------------load fonts----------------------
        if( stage == 7 ){

            BitmapFont menuFont = new BitmapFont();
            menuFont.loadFromResource( GameResources.JFN_MENU, null );
            // Slot 0 holds the menu font and slot 1 the stats font. Stage 9 and createItemRect
            // read their sizes by these indices.
            SlotManager.setSlot( 0, menuFont);

            BitmapFont statsFont = new BitmapFont();
            statsFont.loadFromResource( GameResources.JFN_STATS , null );
            SlotManager.setSlot( 1, statsFont);

        }
        //---------------load language strings----------------------
        if( stage == 8 ) {

            // Each array is sized by countLines before it is filled, so both methods must agree on
            // what ends an entry.
            textLines = new String[countLines(TextKeys.TXT_TEXT_ENGLISH)];
            loadTextLines(TextKeys.TXT_TEXT_ENGLISH, textLines);
            languageLines = new String[countLines(TextKeys.TXT_TEXT_LANGUAGES)];
            loadTextLines(TextKeys.TXT_TEXT_LANGUAGES, languageLines);
            // The sound menu item starts with text 25, the sound-off label; the sound prompt on
            // the splash screen sets it again.
            soundTextId = 25;
        }
        //---------------system calc----------------------
        if( stage == 9 )
        {
            //-------------get heights---------
            menuFontHeight = ( byte )SlotManager.getInstance().getLineHeight(( byte )0);
            // Slot sizes are cast to byte, so sizes above 127 would wrap negative. selectWidth is
            // the pixel width of "Select" and sets the soft-key box width.
            statsFontHeight = ( byte ) SlotManager.getInstance().getLineHeight(( byte )1 );
            selectWidth = (byte)font.measureText( "Select".getBytes(), 1 );

            // Screens at least 280 pixels high get the larger scroll bounds.
            if( screenHeight >= 280 ) {
                topBoundTiles = 10;
                minBottomBound = 220;
            }
            else{
                topBoundTiles = 3;
                minBottomBound = 100;
            }

        }
    }
    public static int gameState;
    //-------------------------system support-----------------------------------------
    public static void clearTextColor(  TextRenderer renderer , int clearFlag ){
        // Copies the renderer's current style into the shared textStyle, changes only color and
        // applies it back, so the other style fields are kept; a null renderer is ignored. The
        // other set and reset helpers below use the same copy, change and apply order.
        if ( renderer != null ){
            renderer.copyStyleTo( textStyle );
            textStyle.color =  - 1;
            renderer.setStyle( textStyle );
        }
    }
    public static int linesHeight(byte fontId, int lineCount ){
        // Height of lineCount lines of slot 1, with a lineSpacing gap between each pair.
        // With lineHeight 6, lineSpacing 2 and lineCount 5 this gives 30 + 8 = 38; lineCount 0
        // yields -lineSpacing.
        return  font.lineHeight((byte) 1) * lineCount +  ( lineCount - 1 )* textStyle.lineSpacing;
    }
    public static int curtainStep;
    public static boolean curtainClosed = false;

    public static SpriteImage titleBarImage;
    public static SpriteImage hudImage;

    public final void paint( Graphics g) {

        painter.drawBox(g, 0, 0, screenWidth, screenHeight, 0xFF000000, true);

        // Progress grows by 4 percent per stage, so stage 10 gives 40. It is capped at 100 once
        // stage passes 25.
        progressPercent  = ( stage  * 100)/ (25 );

        if ( progressPercent >= 100 ) {
            progressPercent = 100;
        }

        setTextFontAndColor(font, 0, -1);

        // Treats loadingImage as a strip of two equal frames and switches between them by stage
        // parity. x centres one frame, since width/4 is half a frame. y is lifted by the height of
        // slot textStyle.fontSlot, which the call above set to 0.
        if ( loadingImageEnabled ) {
            Viewport.drawImageRegion
                    (g, loadingImage, (screenWidth >> 1)
                            - (loadingImage.width >> 2), (screenHeight -loadingImage.height >>1 )
                            - fontSlots.getLineHeight( (byte)textStyle.fontSlot ), (
                            stage %2) * (loadingImage.width >> 1),  0, loadingImage.width >> 1, loadingImage.height, 0);
        }

        //---------------loading progress bar----------------------
        final int progressBarWidth = ( screenWidth / 100 ) * 100 + 4;
        final int progressBarHeight = (screenHeight / 100 )  + 5 ;

        // Bar width is screenWidth rounded down to whole hundreds plus 4 border pixels, so 240
        // gives 204, centred at x 18. Screens narrower than 100 px get only the border.
        final int barX = (screenWidth - progressBarWidth) >> 1;

        final int barY = screenHeight- progressBarHeight *2 - 10;

        //Box
        painter.drawBox(g, barX, barY, progressBarWidth, progressBarHeight, 0xFF92845A, true);
        painter.drawBox(g, barX + 1, barY + 1, progressBarWidth -2, progressBarHeight -2, 0xFF003300, true);
        // A 204 px bar gives 2 px of fill per percent, so 100 percent exactly fills the 200 px
        // inside the 2 px inset.
        painter.drawBox(g, barX + 2, barY + 2, (progressBarWidth/ 100) * (
                progressPercent ), progressBarHeight - 4, 0xFFCC0000, true);

        if( stage >= 25){
            // textLines must hold at least 14 entries.
            font.paint(g, 0, barY -2*menuFontHeight , textLines[13].getBytes(), 0, 32);
        }

    };
    public static void setTextFont( TextRenderer renderer, int fontSlot ){
        if ( renderer != null ){
            renderer.copyStyleTo( textStyle );
            textStyle.fontSlot = fontSlot;
            renderer.setStyle( textStyle );
        }
    }
    public static void setTextFontAndColor( TextRenderer renderer, int fontSlot , int color ){
        if ( renderer != null ){
            renderer.copyStyleTo( textStyle );
            textStyle.fontSlot = fontSlot;
            textStyle.color = color;
            renderer.setStyle( textStyle );
        }
    }

    /**
     * Pass -1 for a key that should not be drawn; null text entries are skipped too. The box width
     * comes from selectWidth, which is set in stage 9.
     */
    public static void drawSoftKeys( int leftKeyTxtId, int rightKeyTxtId, Graphics g ){

        setTextFontAndColor( font, 1, -1 );

        //DRAW SOFTKEYS
        if( leftKeyTxtId != -1  && textLines[ leftKeyTxtId ] != null ){
            painter.drawBox( g, 0, screenHeight -menuFontHeight, selectWidth +4, menuFontHeight, 0xFF000000, true );
            //PAINT LEFT SOFTKEY
            font.paint( g, 2, 0, textLines[ leftKeyTxtId ].getBytes(), 0, 12 );
        }

        if( rightKeyTxtId != -1  && textLines[ rightKeyTxtId ] != null ){
            painter.drawBox( g, screenWidth -selectWidth -4, screenHeight -menuFontHeight +2 ,
                    selectWidth +4, menuFontHeight, 0xFF000000, true );
            //PAINT RIGHT SOFTKEY
            font.paint( g, -2, 0, textLines[ rightKeyTxtId ].getBytes(), 0, 20 );
        }
    }

    /**
     * Reads entries until '#', and '~' inside an entry becomes a newline. The resource must end
     * with '#'. Any exception, including one from a missing resource, is swallowed, and later
     * entries stay null.
     */
    public final void loadTextLines( String filename, String[] lines){
        int i=0;
        InputStream is = getClass().getResourceAsStream( filename  );
        try{

            char ch = (char) is.read();
            while( ch != '#' ){


                lines[ i ] = "";

                while( ch != '\n' && ch != '\r'){
                    //DETECT ~ TO FORMAT A NEW LINE
                    if(ch == '~'){
                        lines[ i ] += '\n';
                    }else{
                        lines[ i ] += ch;
                    }
                    ch = (char) is.read();
                }

                // One extra CR or LF after the terminator is skipped, so CRLF ends only one entry.
                ch = (char) is.read();
                if(ch == '\n' || ch == '\r'){
                    ch = (char) is.read();
                }
                // There is no bounds check here. An entry beyond the array throws, and the catch
                // swallows it.
                ++i;

            }

            is.close();

        }catch(Exception ex){
        }
    }


    /**
     * Counts every LF and every '~' before '#'; a lone CR is not counted. A missing or unreadable
     * resource returns the count reached so far, which is 0 if nothing was read.
     */
    public final int countLines( String streamName ){
        int lines = 0;
        InputStream is = getClass().getResourceAsStream(streamName );


        try{
            int c = is.read();
            while( ( char ) c != '#' ){

                if((char)c == '\n' || (char)c == '~') ++lines;
                c = is.read();
            }

            is.close();
        }catch(Exception ex){
        }

        return lines;

    }
    public static void setTextBounds( TextRenderer renderer, Bounds bounds ){


        if ( renderer != null ){
            renderer.copyStyleTo( textStyle );
            textStyle.bounds.copyFrom( bounds );
            renderer.setStyle( textStyle );
        }
    }

    /**
     * Shrinks height to a whole number of lines, each the slot 1 height plus a lineSpacing gap.
     * lineSpacing is added first because the last line needs no gap after it. Height 100, slot
     * height 12 and lineSpacing 2 give 7 lines and a height of 98.
     */
    public static Bounds createItemRect(int offsetX, int offsetY, int width, int height, int numItems ){

        final Bounds rect = new Bounds();


        //----------------------------------------- get as many complete lines as possible --------
        final int linesPerScreen = ( height + textStyle.lineSpacing ) / ( SlotManager.getInstance().getLineHeight(( byte )1 ) + textStyle.lineSpacing );
        height = linesPerScreen * ( SlotManager.getInstance().getLineHeight(( byte )1 ) + textStyle.lineSpacing );


        rect.offsetX = offsetX;
        rect.offsetY = offsetY;
        rect.width = width;
        rect.height = height;

        return rect;
    }

    /**
     * Sets the default style. lineSpacing 2 is the line gap used by linesHeight and createItemRect, and
     * the bounds cover the whole screen.
     */
    public static void resetTextStyle(  TextRenderer renderer ) {

              if ( renderer != null && textStyle != null )
              {
                  renderer.copyStyleTo( textStyle );
                  textStyle.charSpacing =  1;
                  textStyle.lineSpacing =  2;
                  textStyle.backColor =  0;

                  textStyle.color =  0xFF000000;
                  textStyle.fontSlot =  0;
                  textStyle.bounds.copyFrom( screenRect );

                  renderer.setStyle( textStyle );
              }

    }
    public static void styleList( TextPanel panel ){

          if( panel != null && listStyle != null )
          {
              // The renderer is reset first, so lineSpacing is 2 when the line height is computed below.
              resetTextStyle( panel.renderer );

              panel.reset();
              panel.copyStyleTo( listStyle );

              //----------------------------------------- set item cursor property values ---------
              listStyle.cursorGlyph1 = -77;
              listStyle.cursorGlyph2 = -76;
              listStyle.cursorGlyph3 = -79;
              listStyle.cursorGlyph4 = -78;

              //----------------------------------------- set scroll value ------------------------
              listStyle.showScrollValue = false;

              //----------------------------------------- set rotating cursor ---------------------
              listStyle.rotatingCursor = false;
              listStyle.selectedColor = 0xFFFF0000;
              listStyle.backColor = 0xFFFFFFFF;
              listStyle.attack = 4;

              //----------------------------------------- set line height ------------------------------------------------
              listStyle.scrollStep =  font.lineHeight( ( byte )1) + textStyle.lineSpacing;
              listStyle.paintMode =  8;

              panel.setStyle( listStyle );
          }
    }

    /**
     * Returns 0 when the boxes do not overlap, with touching edges counting as overlap. Otherwise
     * it returns a bit mask of the side tests below; bit 32 means the player's vertical middle is
     * at or above the enemy's top.
     */
    public static int collisionSides(Bounds player, Bounds enemy) {

        int sides = 0;
        if (player.offsetX + player.width >= enemy.offsetX && player.offsetX
                <= enemy.offsetX + enemy.width &&
                player.offsetY + player.height >= enemy.offsetY && player.offsetY <= enemy.offsetY + enemy.height) {

            //----------------------BOTTOM ----------------------------------
            if (player.offsetY + player.height >= enemy.offsetY && player.offsetY +
                    player.height <= enemy.offsetY + enemy.height &&
                    player.offsetY < enemy.offsetY &&

                    player.offsetX + (player.width / 2) >= enemy.offsetX &&
                    player.offsetX + ( player.width / 2) <= enemy.offsetX + enemy.width
                    ) {
                // Bit 2 is set when the player's bottom edge lies within the enemy's vertical
                // span, the player starts higher, and its horizontal centre is within the enemy.
                // Plain assignment is enough because sides is still 0 here.
                sides = 2;

            }

            //----------------------TOP -------------------------------------
            if (player.offsetY + (player.height/ 2) <= enemy.offsetY) {
                sides |= 32;//in air
            }

            if (player.offsetY + player.height >= enemy.offsetY && player.offsetY <
                    enemy.offsetY &&
                    player.offsetX + (player.width / 2) >
                            enemy.offsetX &&
                    player.offsetX + (player.width / 2) < enemy.offsetX + enemy.width
                    ) {
                // Bit 16 is like bit 2, but without the lower limit on the bottom edge and with
                // strict centre bounds.
                sides |= 16;


            }

            if (player.offsetY <= enemy.offsetY + enemy.height && player.offsetY
                    >= enemy.offsetY &&
                    player.offsetY +
                            player.height > enemy.offsetY + enemy.height) {
                sides |= 4;


            }


            //---------------------Right-----------------------
            if (player.offsetX + player.width >= enemy.offsetX && player.offsetX < enemy.offsetX &&
                    player.offsetY + player.height > enemy.offsetY && player.offsetY <
                    enemy.offsetY + enemy.height
                    ) {
                // Bit 1 is set when the player's left edge is left of the enemy's, its right edge
                // reaches the enemy, and the two overlap strictly in height.
                sides |= 1;


            }

            //---------------------Left-----------------------
            if (player.offsetX <= enemy.offsetX + enemy.width && player.offsetX + player.width >=
                    enemy.offsetX + enemy.width &&
                    player.offsetY + player.height > enemy.offsetY && player.offsetY <
                    enemy.offsetY + enemy.height
                    ) {
                // Bit 8 mirrors bit 1 at the enemy's right edge.
                sides |= 8;


            }
        }
        return sides;
    }




    public static boolean intersects
            ( Bounds player, Bounds enemy){


            // Overlap is strict on x, but the player's bottom may equal the enemy's top. So
            // resting exactly on top counts as intersecting, while touching sides does not.
            if ( ( player.offsetX  + player.width) > enemy.offsetX && player.offsetX  <
                    (enemy.offsetX +
                            enemy.width) &&
                    ( player.offsetY  + player.height) >= enemy.offsetY && player.offsetY  <
                    (enemy.offsetY +
                            enemy.height) ) {

                return true;
            } else {
                return false;
            }


    }
    public final void moveEntity(  final int animation , int animationSpeed , Point delta
           ){

        // Sets the animation, rewinds to frame 0 and moves the box, then sizes the hitbox from
        // frame 0, taking the item's width and height. animation must be a valid frames
        // index after the byte cast.
        playerController.state.animId = ( byte ) animation;
        playerController.state.frame =0;
        playerController.state.rect.offsetX += delta.posX;
        playerController.state.rect.offsetY += delta.posY;

        final Frame frame = playerController.animations.frames[ playerController.state.animId ];

        //Draw Actual frame during this method for hit detection


        playerController.state.rect.width = frame.items[playerController.state.frame].width;
        playerController.state.rect.height = frame.items[playerController.state.frame].height;

    }

    public final void moveEnemy(  int animation , int animationSpeed , Point delta, int layer  , int index
            ){

        // Same steps as moveEntity for actor index, with frames taken from spriteLayers[layer].
        // Both indices must be in range.
        enemyGroup.actors[index].animId = ( byte ) animation;
        enemyGroup.actors[index].frame =0;
        enemyGroup.actors[index].rect.offsetX += delta.posX;
        enemyGroup.actors[index].rect.offsetY += delta.posY;


        final Frame frame = enemyGroup.spriteLayers[layer].frames[ animation ];

        //Draw Actual frame during this method for hit detection


        enemyGroup.actors[index].rect.width = frame.items[  0].width;
        enemyGroup.actors[index].rect.height = frame.items[  0].height;

    }
    public static byte isOnScreen(Bounds bounds, int viewX, int viewY){

        // Returns 1 when the bounds overlap the view on both axes, edges inclusive, else 0. An
        // axis passes if either edge lies in the view or the bounds span the view's start. View
        // offsets are taken as absolute values, so -120 and 120 test the same area.
        if( ( (Math.abs( viewX)  <= bounds.offsetX && ( Math.abs( viewX)  + screenWidth  ) >= bounds.offsetX ) ||
                ( Math.abs( viewX)  <= (bounds.offsetX + bounds.width) && ( Math.abs( viewX)  + screenWidth  ) >= (bounds.offsetX + bounds.width) ) ||
                ( bounds.offsetX <=  Math.abs(viewX)  && ( bounds.offsetX + bounds.width) >= (Math.abs(viewX) ) )
        )
                &&

                (
                        ( Math.abs( viewY) <= bounds.offsetY && ( Math.abs(viewY) + screenHeight ) >= bounds.offsetY ) ||
                        ( Math.abs( viewY) <= (bounds.offsetY + bounds.height) && ( Math.abs(viewY)+ screenHeight ) >= (bounds.offsetY + bounds.height) ) ||
                        ( bounds.offsetY <=  Math.abs(viewY) && (bounds.offsetY + bounds.height) >= (Math.abs(viewY)  ) )
                )


                )

        {
            return ( byte )1;
        }else{
            return ( byte )0;
        }

    }
    public static byte wipePhase = 0;
    public static boolean wipePlaying = false;
    public static long wipeElapsedMs = 0;
    public static void advanceWipe() {


        // One phase per 133 ms of accumulated time, so 1000 ms gives phase 7. The byte cast wraps
        // negative after phase 127, about 17 s, which falls to the default case.
        wipeElapsedMs +=  clock.getDeltaMs();

        wipePhase  = (byte) ( wipeElapsedMs / 133L );
    }


    public Bounds wipeRect;

    public static boolean soundOn;
    public static boolean exitOpen;
    public Bounds exitRect;
    public static void drawWipe( Graphics g , Bounds bounds ){

        // bandHeight is one sixth of the bounds' bottom coordinate, not of their height. With offsetY 0 and
        // height 300, bandHeight is 50. Phase 0 is a 50 px band at the bottom, each phase adds 50 px
        // upward, and phases 6 to 14 hold 350 px.
        int bandHeight = ( bounds.offsetY + bounds.height ) / 6;
        Bounds shutter =  new Bounds();

        shutter.offsetX = bounds.offsetX;
        shutter.offsetY = bounds.offsetY + bounds.height - bandHeight;
        shutter.width   = bounds.width;
        shutter.height = bandHeight;

        switch ( wipePhase )
        {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6:
                shutter.offsetY -= wipePhase * bandHeight;
                shutter.height += wipePhase * bandHeight;
                break;
            case 7: case 8:
                shutter.offsetY -= bandHeight * 6;
                shutter.height += bandHeight * 6;
                break;
            case 9: case 10:
                shutter.offsetY -= bandHeight * 6;
                shutter.height += bandHeight * 6;
                break;
            case 11: case 12:
                shutter.offsetY -= bandHeight * 6;
                shutter.height += bandHeight * 6;
                break;
            case 13: case 14:

                shutter.offsetY -= bandHeight * 6;
                shutter.height += bandHeight * 6;

                break;
            // This case is reached for phase 15 and above and for negative phases, on every call.
            // The caller must stop calling once wipePlaying is false, or the sound and popup repeat.
            default:
                // wipe finished
                wipePlaying = false;
                MainCanvas.getInstance().playSound( ( byte) 5 );
                if( wipeTextPending ){

    
                    // Only the first level flags the tutorial.
                    if(levelIndex == 0){
                           showTutorial = true;
				    }
                    gameState = 9;


                    GameScreen3.setPopupMode( ( byte )1);
                    setTextFont( GameScreen3.popupPanel.renderer, 1  );
                    // LevelLayer.textIndex must index an existing textLines entry.
                    GameScreen3.setPopupText( textLines[ LevelLayer.textIndex ].getBytes() , false , 160);
                }

        }



    }
    public static boolean wipeTextPending ;
    public static boolean showTutorial ;
    public static int topBoundTiles;
    public static int  minBottomBound;

}
