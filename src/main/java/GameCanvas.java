/*
 * Runs the whole game on one canvas. A worker thread ticks about every 62 ms, advances a state
 * machine keyed by gameState, and then repaints, and paint draws whatever the current state shows.
 * Key callbacks only set static flags. The tick reads those flags and, on a screen change, usually
 * calls clearKeys, so one press is not seen by two screens. Loading states read images, fonts,
 * sounds and maps from pack files through PackReader and count steps in loadProgress for the
 * loading bar. Each level comes from two resources, one with tiles and one with object placements,
 * and progress is kept as six integers in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Основной класс игры.
 * Реализует цикл основного потока, рисования экрана.
 * Осуществляет предварительную загрузку ресурсов, создание уровня.
 * Реализует главное меню, и несколько второстепенных.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Used to quit from the Exit item and to notify destruction when the run loop ends.
     */
    private GameMIDlet midlet = null;
   
    /**
     * run keeps looping only while this field still refers to the running thread, so assigning a
     * different thread, or null, ends the old loop at its next check.
     */
    public Thread  gameThread = null;
    
    // Osnovnye flagi sostoynija potoka i geimskogo cikla
    public boolean stopRequested = false;
    /**
     * Set by state handlers when the screen must be drawn. The pause menu paint returns at once
     * while it is false, and the main menu paint clears it after each draw.
     */
    public static boolean needRedraw = true;
    
    /**
     * Graphics of the paint call in progress. drawMap, drawPanel, drawOutline, drawInterface and
     * drawEffects all draw through it, so they must run inside paint, after paint has assigned it.
     */
    public static Graphics currentGraphics;
    
    /**
     * Pressed keys and functionality of it.
     */
    public static boolean firePressed      = false;
    public static boolean leftPressed      = false;
    public static boolean rightPressed     = false;
    public static boolean upPressed        = false;
    public static boolean downPressed      = false;
    
    public static boolean softLeftPressed  = false;
    public static boolean softRightPressed = false;
    
    public static boolean anyKeyPressed    = false;
    
    /**
     * Set only by the keypad digits 0, 2, 5 and 8. Keys 2, 5 and 8 also set the matching direction
     * or fire flag, so both flags are true after such a press.
     */
    public static boolean zeroKeyPressed   = false;
    public static boolean upKeyPressed     = false;
    public static boolean fireKeyPressed   = false;
    public static boolean downKeyPressed   = false;
    
    /**
     * Переменные для расчета времени кадра
     */
    public long now = 0, nextFrameTime = 0;
    /**
     * Counts 0..14 and wraps, and startTime is stamped each time it is 0, which is once every 15
     * frames.
     */
    public long frameCounter = 0;
    public long startTime = 0;
    public long sleepTime = 0;
    
    /**
     * Счетчик кадров текущего экрана
     */
    public static int animTick = 0;
    /**
     * Set by the Continue item. State 15 reads it to choose continueGame over newGame, and
     * continueGame clears it.
     */
    public boolean continueSaved;
    
    /**
     * Four players shared by every screen; musicIndex picks which one plays.
     */
    public static SoundManager sound;
    public byte[] pakData = null;
        
    /**
     * Текущее и следующее состояние игры
     */
    public static int gameState       = 3;
    /**
     * Chooses what state 15 does. When it is 2, state 15 advances to the next level. Play's soft
     * keys and returnToMenu set it to 2, while Start and Continue on the main menu set it to 3.
     */
    public static int nextState       = 100;
    
    /**
     * Изображения логотипов, меню и интерфейса
     */
    public static Image[] logoImages      = new Image[2];
    /**
     * Menu art. Entry 0 is the background, 2 is the frame of one item and 3 is a glow strip made
     * of two halves. Entries 1 and 4 are drawn below and above the list, and these two are kept in
     * memory while the game runs.
     */
    public static Image[] menuImages      = new Image[5];
    /**
     * Thirteen HUD images. Slot 10 also serves as the heading image on the intro and ending
     * screens, which load it on their own.
     */
    public static Image[] interfaceImages = new Image[13];
    
    /**
     * индекс проигрываемой музыки
     */
    public static int musicIndex = 0;
    /**
     * Loading steps done so far. The state 15 bar treats 54 as full: for example, 27 draws
     * 99*27*100/54/100 = 49 px.
     */
    private static int loadProgress;
    
    public boolean soundOn = true;
    /**
     * Vertical offset in pixels for the scrolling story, credits, intro and ending text. Those
     * screens pass -scrollOffset to drawWrapped, so a larger value shows text further down.
     */
    public int scrollOffset = 0;
    public static int maxScroll = 0;
   
    /**
     * Описание главного меню
     */
    private static int menuIndex = 0;
    /**
     * 0 means the item list is being navigated. 3 and 4 show the story and credits panels over the
     * menu, and fire returns to 0.
     */
    private static int menuMode = 0;
    private static int lastMenuIndex;
    /**
     * Nonzero while the highlight slides toward the newly chosen item; updateMenuScroll resets it
     * to 0 on arrival. Up and down set its sign, but the size of each step comes from the index
     * difference.
     */
    private static int moveDirection = 0;
    private static int moveDelta;
    /**
     * Pixel y of the highlight. It moves toward 80 + (menuIndex - 3) * item height, the same
     * formula that places item i.
     */
    private static int menuScrollY;
    /**
     * False until the first key press on the menu. Until then paint shows only the background
     * image.
     */
    private static boolean introShown;
    
    /**
     * Выбранные пункты игрового меню и меню подтверждения
     */
    public int gameMenuIndex      = 0;
    public int confirmMenuIndex   = 0;
    /**
     * One 20 px row for each pause menu item plus one spare row. menuBoxY centres that box on the
     * 160 px screen height.
     */
    public static final int menuBoxHeight =
            (20 * (MenuText.backMenuItems.length + 1));
    public static final int menuBoxY = (160 - menuBoxHeight) / 2;
    
    /**
     * Камера и уровень
     */
    public static int level;
    /**
     * Top-left corner of the view in world units of 1/100 px. The view spans 12800 by 16000 units,
     * which is the 128 by 160 screen.
     */
    public static int cameraX, cameraY;
    public static int cameraVelX, cameraVelY;
   
    /**
     * Эффекты и работа с массивом
     */
    private static SpriteSheet effectSprites;
    private static int effectCount;
    /**
     * Seven parallel rows with 50 slots each; each live effect uses one column in slots
     * 0..effectCount-1. Row 0 is the effect type, 1 the current frame, 2 the tick of the last
     * update (-1 before the first), 3 the tick when the frame ends, 4 and 5 the world x and y, and
     * 6 a countdown before the effect shows.
     */
    private static int[][] effectData = new int[7][50];
    
    /**
     * Описание локаций
     */
    public static int mapTileWidth, mapTileHeight;
    public static int mapCols, mapRows;
    /**
     * One frame list per animated tile, read from the map file. Entry i drives tile index -(i+1),
     * and animCounter picks its frame.
     */
    public static int[][] mapAnimFrames;
    public static int animCounter;
    public static TileMap map;
    
    public static final int[] ladderTiles = {
        16, 8, 8
    };

    public static final int[] solidTileLimits = {
        15, 7, 7
    };
    
    /**
     * random - для создания случайных чисел.
     * boss - босс уровня
     */
    public static Random random = new Random(System.currentTimeMillis());
    public static Enemy boss;
    /**
     * Full boss health, used as the divisor of the boss bar on every fourth level, so it must be
     * nonzero while that bar is drawn.
     */
    public static int maxHealth;
    private static Image mapImage;
    /**
     * Set when the next loadMap must read a different tile image: on a new game, on Continue, or
     * on the first level of a group of four. loadMap clears it once the image is loaded.
     */
    private static boolean mapImageNeedsReload;
    /**
     * Loads the two fonts from the font pack. The pack stays open across both loadFont calls
     * because each call reads the next four entries. It then creates a four-player sound manager
     * and picks a starting track from 0..2.
     */
    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        
        // Загружаем шрифты
        PackReader.open("/res/font.pak", (byte) 89, this.getClass());
        loadFont(0);
        loadFont(1);
        PackReader.close();
        TextRenderer.selectFont(0);
        pakData = null;
        sound     = new SoundManager(4);
        musicIndex      = randomInt(3);
    }
    
    /**
     * Запуск игрового потока
     */
    public final void start() {
        // A new Thread is made on each start. It is stored before start because run compares
        // itself with gameThread.
        gameThread = new Thread(this);
        stopRequested = false;
        gameThread.start();
    }

    /**
     * Main loop. Once nextFrameTime has passed, it schedules the next frame 62 ms later, runs one
     * tick of the current state and repaints synchronously; otherwise it sleeps out the rest of
     * the frame. A tick that overruns only delays the next frame, and no lost frames are caught
     * up. When the loop ends, sound stops and the MIDlet is destroyed.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == gameThread && !(stopRequested)) {
            now = System.currentTimeMillis();
            if (now >= nextFrameTime) {
                nextFrameTime = now + 62L;
                if (frameCounter == 0) startTime = now;
                else if(frameCounter == 14) frameCounter = -1;
                ++frameCounter;
                
                // Checked again so that a stop requested while the thread waited skips the whole
                // tick.
                if(stopRequested) break;
                
                switch (gameState) {
                    
                    // Загрузка главного меню
                    
                    case 1: 
                        // Paints once before the slow load, so state 1's striped black fill is on
                        // screen while the menu images are read.
                        repaint();
                        serviceRepaints();
                        loadAssets(3);
                        pakData = null;
                        sound.play(musicIndex);
                        // Returns to the main menu. The cursor starts on item 1 (Continue) when
                        // record 1 of the save store can be read, and on item 0 otherwise.
                        gameState = 3;
                        needRedraw = true;
                        
                        // при наличии сохранения курсор ставится на второй пункт
                        
                        if ((readRmsInt("GFIDev_Reflex_save", 1) != -1)) {
                            menuIndex = 1;
                        } else {
                            menuIndex = 0;
                        }
                        //координата рамки выбора по оси у
                        menuScrollY = (80 + ((menuIndex - 3) * menuImages[2].getHeight()));
                        // menuScrollY was just placed exactly on its target, so no slide runs. For
                        // item height 16 and menuIndex 1, the target is 80 + (1 - 3) * 16 = 48.
                        // introShown is reset, so each new menu visit waits for a key again.
                        moveDirection = 0;
                        introShown = false;
                        
                        // Очистка памяти
                        System.gc();
                        break;
                    //игра
                    case 2:
                        // Play tick. The left soft key opens the pause menu (state 5) and the
                        // right soft key opens weapon select (state 20). Otherwise the camera
                        // eases toward the hero and every object is updated.
                        ++animTick;
                        if (softLeftPressed) {
                            nextState = 2;
                            gameState = 5;
                            clearKeys();
                            needRedraw = true;
                        } else if (softRightPressed) {
                            nextState = 2;
                            gameState = 20;
                            clearKeys(); 
                            needRedraw = true;
                        } else{
                            // The target keeps the hero about one third into the view when facing
                            // right (4266 of 12800 units) and about two thirds in when facing left
                            // (8533). The velocity is the gap between the camera and that target.
                            if (GameCore.instance.direction == 1) {
                                cameraVelX = (GameCore.instance.x
                                        + GameCore.instance.width
                                        - 4266
                                        - cameraX);
                            }
                            if (GameCore.instance.direction == -1) {
                                cameraVelX = (GameCore.instance.x
                                        - GameCore.instance.width
                                        - 8533
                                        - cameraX);
                            }
                            // Vertically the target puts the hero at mid-screen, 8000 of the 16000
                            // units.
                            cameraVelY = (GameCore.instance.y - 8000 - cameraY);
                            // Each tick closes a fifth of the horizontal gap and a quarter of the
                            // vertical gap, so the camera eases in: a gap of 10000 shrinks by
                            // 2000, then 1600, then 1280. Because of integer division, a gap under
                            // 5 units horizontally or 4 vertically stays open.
                            cameraX += (cameraVelX / 5);
                            cameraY += (cameraVelY / 4);
                            // Clamped so the view stays inside the map, whose width in world units
                            // is mapCols * mapTileWidth * 100; the height uses mapRows the same
                            // way.
                            if (cameraX < 0) {
                                cameraX = 0;
                            } else if ((cameraX + 12800) > (mapCols * mapTileWidth * 100)) {
                                cameraX = (mapCols * mapTileWidth * 100) - 12800;
                            }
                            if (cameraY < 0) {
                                cameraY = 0;
                            } else if ((cameraY + 16000) > (mapRows * mapTileHeight * 100)) {
                                cameraY = (mapRows * mapTileHeight * 100) - 16000;
                            }

                            // EntityManager receives this tick's hero position before the object
                            // logic runs.
                            EntityManager.update(GameCore.instance.x, GameCore.instance.y);
                            EntityManager.runObjects();
                        }
                        break;
                    //главное меню
                    case 3:
                        
                        // The first key press on the menu only reveals the items and is consumed,
                        // so it cannot also move the cursor or select an item.
                        if (!introShown && anyKeyPressed) {
                            clearKeys();
                            introShown = true;
                        }
                        ++animTick;
                        
                        switch (menuMode) {
                            
                            case 0:
                                // lastMenuIndex keeps the index from before the move for
                                // updateMenuScroll. Moving up from item 0 wraps to the last item.
                                if (upPressed || upKeyPressed) {// вверх по главному меню
                                    lastMenuIndex = menuIndex--;
                                    clearKeys();
                                    if(menuIndex < 0 )menuIndex = MenuText.mainMenuItems.length - 1;
                                    moveDirection = -1;

                                }
                                if (downPressed || downKeyPressed) {// вниз по главному меню
                                    // Moving down from the last item wraps to 0. Both wraps make
                                    // the slide fast, because the slide step is proportional to
                                    // the index difference.
                                    lastMenuIndex = menuIndex++;
                                    clearKeys();
                                    if(menuIndex >= MenuText.mainMenuItems.length)menuIndex = 0;
                                    moveDirection = 1;

                                }
                                break;
                                
                            case 3:
                                // Story panel. Fire closes it and resets the scroll. Up and down
                                // scroll 2 px per tick within 0..maxScroll for as long as the key
                                // is held, because these flags stay set until release.
                                if(firePressed||fireKeyPressed){//возврат в главное меню
                                    clearKeys();
                                    menuMode = 0;
                                    scrollOffset = 0;
                                }
                                if((upPressed||upKeyPressed) && scrollOffset>0){//прокрутка текста вверх
                                    scrollOffset -= 2;
                                }
                                if((downPressed||downKeyPressed) &&
                                        scrollOffset<maxScroll){//прокрутка текста вниз
                                    scrollOffset += 2;
                                }
                                needRedraw = true;
                                break;
                                
                            // Credits panel: the same handling as the story panel, except that it
                            // does not set needRedraw.
                            case 4:
                                if(firePressed||fireKeyPressed){
                                    clearKeys();
                                    menuMode = 0;
                                    scrollOffset = 0;
                                }
                                if((upPressed||upKeyPressed) && scrollOffset>0){
                                    scrollOffset -= 2;
                                }
                                if((downPressed||downKeyPressed) &&
                                        scrollOffset<maxScroll){
                                    scrollOffset += 2;
                                }
                                break;
                                
                        }
                        
                        //выбор пункта главного меню
                        
                        if (firePressed||fireKeyPressed) {
                            needRedraw = true;
                            clearKeys();
                            switch (menuIndex) {
                                //начало игры

                                case 0:
                                    // Start frees every menu image except 1 and 4, then shows the
                                    // intro story (state 10), which hands over to loading (state
                                    // 15).
                                    for (int i = 0; i < menuImages.length; ++i) {
                                        if(i != 1
                                            && i != 4)//чищу память меню
                                            menuImages[i] = null;
                                    }
                                    gameState = 10;
                                    nextState = 3;
                                    needRedraw = false;
                                    continueSaved = false;
                                    loadProgress = 0;
                                    animTick = 0;
                                    
                                    System.gc();
                                    break;

                                case 1:
                                    // Continue acts only when record 1 of the save store can be
                                    // read; otherwise the press does nothing.
                                    if (readRmsInt("GFIDev_Reflex_save", 1) != -1) {//проверка наличия сохранения
                                        for (int i = 0; i < menuImages.length; ++i) {
                                            if(i != 1
                                                    && i != 4){
                                                menuImages[i] = null;//зачищаем память
                                            }
                                        }
                                        gameState = 15;
                                        nextState = 3;
                                        loadProgress = 0;
                                        needRedraw = false;
                                        continueSaved = true;    //продолжение сохраненной игры
                                        
                                        System.gc();
                                        
                                        // Stops the menu track and moves to the next of the four
                                        // tracks, wrapping from 3 to 0. State 15 starts the new
                                        // track.
                                        sound.stopSound(sound.currentIndex);//смена музыки
                                        if (++musicIndex > 3) {
                                            musicIndex = 0;
                                        }
                                    }
                                    break;
                                //звук

                                case 2:
                                    // Toggles music. paint picks the sound item's label from
                                    // soundMenuItems using this flag.
                                    soundOn = !soundOn;
                                    
                                    if (soundOn) {
                                        sound.unmute();
                                        sound.play(musicIndex);
                                    } else {
                                        sound.mute();
                                    }
                                    break;
                                //сюжет
                                case 3:
                                    clearKeys();
                                    menuMode = 3;
                                    // maxScroll is the height of the text wrapped at 88 px, minus
                                    // the 98 px visible window, which is the same box paint clips
                                    // to. For example, 20 lines of 10 px give 102. A short text
                                    // gives a negative value, which blocks downward scrolling.
                                    maxScroll = (TextRenderer.countLines("После 567 Межгалактической войны во Вселенной установился долгожданный мир. Группа REFLEX отправилась в Галактический концертный тур в честь этого грандиозного события. Но принцесса Альфа терпеть не могла музыку и решила сорвать гастроли самой популярной в Галактике группы. Она похитила и надежно спрятала музыкальные инструменты девушек, надеясь когда-нибудь использовать их для захвата Галактики. Без музыки, которую все знают и любят хрупкий мир продлится не долго - все зависит от вас...\n\nВы по очереди играете от имени трех девушек - участниц группы REFLEX. Ваша цель - отыскать музыкальные инструменты, похищенные принцессой Альфой и разделаться с ее слугами. \n\nДля движения используйте джойстик или клавиши 4, 6, 8, 2\nУдар мечом - клавиша 5 или центральная кнопка джойстика\nПравый софткей - выбор магии/диска\n0 - использование магии/диска\nЛевый софткей - выход в главное меню.\n\nПобедить слуг принцессы Альфы помогут полезные предметы: арфа добавит жизненных сил, с помощью нот можно воспользоваться магией. Ищите бонусы неуязвимости и высоких прыжков\n Вы вооружены лучевым мечом [им можно отбить даже выстрелы противника], дисками трех типов, а также магией.", 88)
                                        * TextRenderer.getLineHeight() - 98);
                                    break;
                                    //авторы

                                case 4:
                                    clearKeys();
                                    menuMode = 4;
                                    maxScroll = (TextRenderer.countLines("Сценарий\nКоваленко Игорь\n\nПрограмма\nСеменов Павел\nОрлов Никита\n\nГрафика\nБелов Роман", 88)
                                    * TextRenderer.getLineHeight() - 98);
                                    break;
                                    //Выход

                                case 5:
                                    // Exit asks the MIDlet to quit.
                                    midlet.quit();
                                    break;

                            }
                        }
                        // Skipped when the selection has left the menu, because the slide reads
                        // menuImages[2], which Start and Continue have just freed.
                        if (gameState == 3) {
                            updateMenuScroll();
                        }
                        break;
                    
                    //меню для игры    
                    
                    case 5:
                        try{
                            needRedraw = false;
                            // Either soft key resumes play; this break leaves the state switch.
                            if (softRightPressed || softLeftPressed) {
                                gameState = 2;
                                needRedraw = false;
                                clearKeys();
                                break;
                            }
                            if(upPressed){//вверх по меню
                                --gameMenuIndex;
                                // Two items: 0 resumes and 1 quits to the main menu. The index
                                // wraps in both directions.
                                if(gameMenuIndex < 0)gameMenuIndex = 1;
                                needRedraw = true;
                                upPressed = false;
                            }
                            if(downPressed){//вниз по меню
                                ++gameMenuIndex;
                                if(gameMenuIndex > 1)gameMenuIndex = 0;
                                needRedraw = true;
                                downPressed = false;
                            }
                            if (firePressed) {//отклик на игровое меню    
                                switch (gameMenuIndex) {

                                    case 0:
                                        gameState = 2;
                                        needRedraw = false;
                                        break;

                                    case 1:
                                        sound.stopSound(sound.currentIndex);
                                        if (++musicIndex > 3){
                                            musicIndex = 0;
                                        }
                                        // Quitting frees level resources through returnToMenu and
                                        // goes to state 1, which reloads the menu images and
                                        // starts the music.
                                        returnToMenu();
                                        gameState = 1;
                                        break;
                                }
                                firePressed = false;
                                anyKeyPressed = false;
                            }
                        } catch (Exception e) {
                            System.out.println("run game_menu: " + e);
                        }
                        break;
                        
                        //меню подтверждения (переиграть)
                    case 8:
                        try{
                            needRedraw = false;
                            // Yes/no choice laid out left to right: 0 replays and 1 quits.
                            if(leftPressed){
                                --confirmMenuIndex;
                                if(confirmMenuIndex < 0)confirmMenuIndex = 1;
                                needRedraw = true;
                                leftPressed = false;
                            }
                            if(rightPressed){
                                ++confirmMenuIndex;
                                if(confirmMenuIndex > 1)confirmMenuIndex = 0;
                                needRedraw = true;
                                rightPressed = false;
                            }
                            if (firePressed) {
                                switch (confirmMenuIndex) {
                                    // Replay rebuilds the saved level. resetLevelState zeroes the
                                    // counters, loadGame restores level and stats from the store,
                                    // then loadMap and centerCamera run. mapImageNeedsReload stays
                                    // false here, so loadMap reuses the group tile image already
                                    // in memory.
                                    case 0:
                                        nextState = 2;
                                        needRedraw = false;
                                        effectCount = 0;
                                        map = null;
                                        System.gc();
                                        resetLevelState();
                                        loadGame();
                                        loadMap(level);
                                        centerCamera();
                                        gameState = 2;
                                        sound.stopSound(sound.currentIndex);
                                        if (++musicIndex > 3) {
                                            musicIndex = 0;
                                        }
                                        sound.play(musicIndex);
                                        break;
                                    case 1:
                                        // Quit from the confirm screen. The music index is
                                        // advanced here, and state 1 starts that track.
                                        returnToMenu();
                                        gameState = 1;
                                        sound.stopSound(sound.currentIndex);
                                        if (++musicIndex > 3) {
                                            musicIndex = 0;
                                        }
                                        break;
                                }
                                firePressed = false;
                                anyKeyPressed = false;
                            }
                        } catch (Exception e) {
                            System.out.println("run confirm_menu: " + e);
                        }
                        break;
                        
                    case 10:
                        
                        // Intro story. Tick 1 loads only the heading image (entry 10 of the
                        // interface pack). After 32 ticks, about 2 s, the text scrolls 1 px per
                        // tick. Fire skips ahead to loading.
                        ++animTick;
                        if (animTick == 1) {
                            clearKeys();
                            pakData = PackReader.loadEntry(10, "/res/128x160/interface.pak", (byte) 89, this.getClass());
                            interfaceImages[10] = Image.createImage(pakData, 0, pakData.length);
                            
                        } else if (animTick >= 32) {
                            ++scrollOffset;
                        }
                        // The heading image is dropped here; loading reads the interface pack
                        // again in full.
                        if (firePressed) {
                            gameState = 15;
                            interfaceImages[10] = null;
                            scrollOffset = 0;
                            sound.stopSound(sound.currentIndex);
                            if (++musicIndex > 3) {
                                musicIndex = 0;
                            }
                            clearKeys();
                            System.gc();
                        }
                        break;
                        
                    case 11:
                        // Start-up chain of states: 11 loads the logos, 13 and 14 show them, 19
                        // loads the sounds, and 1 opens the menu.
                        for (int i = 0; i < logoImages.length; ++i) {
                            logoImages[i] = null;
                        }
                        loadAssets(1);
                        gameState = 13;
                        break;
                        
                    case 13:
                        // Runs up to 25 frames of its own, about 1.5 s, repainting each time and
                        // blocking the main loop meanwhile; any key cuts it short.
                        for (int frame = 0; frame < 25; ++frame) {
                            if(anyKeyPressed) break;
                            long frameEnd = System.currentTimeMillis() + 62L;
                            repaint();
                            serviceRepaints();
                            try {
                                long time;
                                // Sleeps until 1 ms before the frame end, or goes straight on when
                                // drawing took longer.
                                if ((time = System.currentTimeMillis()) < frameEnd - 1L) Thread.sleep(frameEnd - time - 1L);
                            } catch (Exception errorMsg) {
                                System.out.println("preload sleep: " + errorMsg);
                            }
                        }
                        gameState = 14;
                        clearKeys();
                        System.gc();
                        break;
                    case 14:
                        for (int frame = 0; frame < 25; ++frame) {
                            if(anyKeyPressed) break;
                            long frameEnd = System.currentTimeMillis() + 62L;
                            repaint();
                            serviceRepaints();
                            try {
                                long time;
                                if ((time = System.currentTimeMillis()) < frameEnd - 1L) Thread.sleep(frameEnd - time - 1L);
                            } catch (Exception errorMsg) {
                                System.out.println("creating rms sleep: " + errorMsg);
                            }

                        }
                        // Logos are freed once shown; state 19 loads the sound pack next.
                        gameState = 19;

                        for (int i = 0; i < logoImages.length; ++i) {
                            logoImages[i] = null;
                        }
                        clearKeys();
                        break;

                    case 15:
                        needRedraw = true;
                        // Loading picks one of three paths: continue a save, start a new game, or,
                        // when coming from play with nextState 2, load the next level.
                        // advanceLevel may switch to the ending (state 18), and the last line
                        // keeps that state.
                        if (continueSaved) {
                            continueGame();

                        } else if (nextState != 2) {
                            newGame();
                        } 
                        System.gc();
                        if (nextState == 2) {
                            advanceLevel();
                        }
                        sound.play(musicIndex);
                        // Zeroes counters[1], the number drawn at x 92 of the HUD, whenever play
                        // starts from this state.
                        GameCore.counters[1] = 0;
                        if(gameState != 18) gameState = 2;
                        break;
                        
                    // Weapon select. When weaponSlotsDirty is set, pending changes are applied once;
                    // paint skips drawing in that frame.
                    case 20:
                        // Weapon select. Left and right pick the weapons in slots 0 and 2, where
                        // -1 marks an empty slot. A change sets the dirty flag, so the next tick
                        // refreshes the slots.
                        if(GameCore.weaponSlotsDirty) {
                            GameCore.refreshWeaponSlots();
                            GameCore.weaponSlotsDirty = false;
                        }
                        if(firePressed){
                            gameState = 2;
                            GameCore.weaponSlotsDirty = true;
                            needRedraw = false;
                            clearKeys();
                            // For weapons 3, 5 and 8, confirming also raises the 0-key flag, as if
                            // 0 had been pressed on the return to play.
                            if(GameCore.selectedWeapon == 3
                                    || GameCore.selectedWeapon == 8
                                    || GameCore.selectedWeapon == 5) {
                                zeroKeyPressed = true;
                            }
                            break;
                        }
                                
                        if(softRightPressed || softLeftPressed){
                            gameState = 2;
                            GameCore.weaponSlotsDirty = true;
                            needRedraw = false;
                            clearKeys();
                            break;
                        }                               
                        if(leftPressed){
                            if(GameCore.weaponSlots[0]!=-1) {
                                GameCore.selectedWeapon=GameCore.weaponSlots[0];
                                GameCore.weaponSlotsDirty = true;
                            }
                            leftPressed = false;
                            break;
                        }
                        if(rightPressed){
                            if(GameCore.weaponSlots[2]!=-1) {
                                GameCore.selectedWeapon=GameCore.weaponSlots[2];
                                GameCore.weaponSlotsDirty = true;
                            }
                            rightPressed = false;
                        }    
                        break;
                    case 18:
                        ++animTick;
                        // Ending. Tick 1 drops all level resources and loads the heading image.
                        // After 32 ticks the text scrolls and any key returns to the menu.
                        if (animTick==1) {
                            EntityManager.reset();
                            unloadImages();
                            clearKeys();
                            
                            pakData = PackReader.loadEntry(10, "/res/128x160/interface.pak", (byte) 89, this.getClass());
                            interfaceImages[10] = Image.createImage(pakData, 0, pakData.length);
                            
                        } else if (animTick >= 32) {
                            ++scrollOffset;
                            // anyKeyPressed is tested only after tick 32, so the ending cannot be
                            // left during its first 2 s.
                            if(anyKeyPressed) {
                                returnToMenu();
                                gameState = 1;
                                interfaceImages[10] = null;
                                scrollOffset = 0;
                                sound.stopSound(sound.currentIndex);//переключаем музыку
                                if (++musicIndex > 3) {
                                    musicIndex = 0;
                                }
                            }
                        }
                        break;
                       
                    case 19:
                        // The sound pack loads last, just before the first menu.
                        loadAssets(8);
                        gameState = 1;
                        break;
                }
                // Every tick repaints synchronously, so the frame is on screen before the loop
                // sleeps.
                repaint();
                serviceRepaints();
            }
            // Time left until the next frame. Zero or a negative value means the tick overran, and
            // the loop runs again at once.
            sleepTime = nextFrameTime - System.currentTimeMillis();
            try {
                if (sleepTime > 0L) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception e) {
                System.out.println("Try to sleep: " + e);
            }
        }
        // Reached when stop is requested or gameThread no longer refers to this thread.
        sound.stopAll();
        midlet.notifyDestroyed();
    }
    
    public final void paint(Graphics g) {
        try {
            // Clears any translation left by an earlier paint and clips to the fixed 128 by 160
            // layout that every coordinate below assumes.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 128, 160);
            TextRenderer.setGraphics(g);
            TextRenderer.setTracking(0);
            currentGraphics = g;
            switch (gameState) {
                
                case 1:
                    g.setColor(0);
                    for (int y = 0; y < 160; y += 2) {
                        g.fillRect(0, y, 128, 1);
                    }
                    break;
                
                case 3:
                    // Item i is centred at 80 + (i - 3) * h + h/2 for item height h. With h = 16,
                    // item 0 is centred at y 40 and item 5 at y 120.
                    g.drawImage(menuImages[0], 0, 0, 0);
                    
                    if (introShown) {
                        TextRenderer.selectFont(0);
                        
                        // Half an item height is added everywhere so the centred images
                        // line up with the highlight, which is drawn with a top-left anchor.
                        int menuOffset = menuImages[2].getHeight() / 2;
                        for (int i=0; i < MenuText.mainMenuItems.length; ++i) {
                            g.drawImage(menuImages[2], 
                                    64, 
                                    80 + ((i - 3) 
                                        * menuImages[2].getHeight()) + menuOffset, 
                                    Graphics.HCENTER | Graphics.VCENTER);
                            // An entry equal to the empty string literal is drawn as the sound
                            // label chosen by soundOn.
                            if(MenuText.mainMenuItems[i] != "")//цикл для отображения всех пунктов гл меню
                                TextRenderer.drawString(MenuText.mainMenuItems[i], 
                                        64, 
                                        80 + ((i - 3) 
                                            * menuImages[2].getHeight()) - 1 + menuOffset, 
                                        Graphics.HCENTER | Graphics.VCENTER);
                            else
                                TextRenderer.drawString(MenuText.soundMenuItems[soundOn?0:1], 
                                    64, 
                                    80 + ((i - 3) 
                                        * menuImages[2].getHeight()) - 1 + menuOffset, 
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        
                        // Image 4 ends 3.5 item heights above the centre line, and image 1 starts
                        // 2.5 heights below it; both offsets are computed in integers as h*35/10
                        // and h*25/10.
                        g.drawImage(menuImages[4], 
                                64, 
                                80 - (menuImages[2].getHeight() * 35 / 10) + menuOffset, 
                                Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawImage(menuImages[1], 
                                64, 
                                80 + (menuImages[2].getHeight() * 25 / 10) + menuOffset, 
                                Graphics.HCENTER | Graphics.TOP);
                        
                        //Свечение
                        
                        for(int i=-1; i<2; i+=2) {
                            // The glow is drawn twice, on the top edge (i = -1) and the bottom
                            // edge (i = 1) of the highlight. It shows the top half of image 3 when
                            // animTick mod 4 is 2 or 3 and the bottom half otherwise, so each half
                            // stays for 2 ticks.
                            g.drawRegion(menuImages[3], 
                                    0, 
                                    (animTick%4) >= 2 ? 0 : menuImages[3].getHeight() / 2, 
                                    menuImages[3].getWidth(), 
                                    menuImages[3].getHeight() / 2, 
                                    Sprite.TRANS_NONE, 
                                    64 - menuImages[2].getWidth() / 2, 
                                    menuScrollY + i * menuImages[2].getHeight() / 2
                                        - menuImages[3].getHeight() / 4
                                        + menuOffset, 
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        
                        needRedraw = false;
                        
                        switch (menuMode) {
                            
                            case 3:
                                // A panel 102 by 128 px at (12,16), with the text clipped to an 88
                                // by 98 box. These are the same width and window height that
                                // maxScroll was derived from.
                                drawPanel(12, 16, 102, 128);
                                
                                TextRenderer.setClip(19, 31, 88, 98);
                                
                                TextRenderer.drawWrapped("После 567 Межгалактической войны во Вселенной установился долгожданный мир. Группа REFLEX отправилась в Галактический концертный тур в честь этого грандиозного события. Но принцесса Альфа терпеть не могла музыку и решила сорвать гастроли самой популярной в Галактике группы. Она похитила и надежно спрятала музыкальные инструменты девушек, надеясь когда-нибудь использовать их для захвата Галактики. Без музыки, которую все знают и любят хрупкий мир продлится не долго - все зависит от вас...\n\nВы по очереди играете от имени трех девушек - участниц группы REFLEX. Ваша цель - отыскать музыкальные инструменты, похищенные принцессой Альфой и разделаться с ее слугами. \n\nДля движения используйте джойстик или клавиши 4, 6, 8, 2\nУдар мечом - клавиша 5 или центральная кнопка джойстика\nПравый софткей - выбор магии/диска\n0 - использование магии/диска\nЛевый софткей - выход в главное меню.\n\nПобедить слуг принцессы Альфы помогут полезные предметы: арфа добавит жизненных сил, с помощью нот можно воспользоваться магией. Ищите бонусы неуязвимости и высоких прыжков\n Вы вооружены лучевым мечом [им можно отбить даже выстрелы противника], дисками трех типов, а также магией.", 
                                    -scrollOffset, 
                                    0, 
                                    false);
                                break;
                                
                            case 4:
                                drawPanel(12, 16, 102, 128);
                                
                                TextRenderer.setClip(19, 31, 88, 98);
                                
                                TextRenderer.drawWrapped("Сценарий\nКоваленко Игорь\n\nПрограмма\nСеменов Павел\nОрлов Никита\n\nГрафика\nБелов Роман", 
                                    -scrollOffset, 
                                    Graphics.HCENTER, 
                                    false);
                                break;
                            }
                    }
                        break;
                        
                case 5:
                    try {
                        // Draws nothing on ticks where the state handler left needRedraw false.
                        if(!needRedraw) break;
                        g.setColor(0);
                        
                        g.fillRect(14, 
                                menuBoxY, 
                                100, 
                                menuBoxHeight); 
                        
                        drawOutline(0x484848, 0x7B7B7B, 0xC4ACAA, 
                            14, 
                            menuBoxY, 
                            100, 
                            menuBoxHeight);
                        
                        // With one 20 px row per item, the first row starts at 80 - n*20/2 for n
                        // items, so the rows straddle y 80. The highlight, 66 px wide starting at
                        // x 31, moves down 20 px per index.
                        int itemY = 80 - MenuText.backMenuItems.length * 20 / 2;
                        
                        //отображение выбранного пункта меню
                        drawOutline(0x2E1C4A, 0xF7FFFD, 0x8A90AA, 
                                31, 
                                itemY + gameMenuIndex * 20, 
                                66, 
                                17);

                        TextRenderer.selectFont(1);

                        for(int i =0 ; i<MenuText.backMenuItems.length;i++){
                            TextRenderer.drawString(MenuText.backMenuItems[i], 
                                64, 
                                itemY, 
                                Graphics.HCENTER);
                            itemY=itemY+20;
                        }
                    } catch (Exception error_log) {
                        System.out.println("paint game_menu: " + error_log);
                    }
                    break;
                //меню подтверждения
                case 8:
                    try {
                        TextRenderer.selectFont(1);
                        g.setColor(0);
                        
                        g.fillRect(14, 
                            menuBoxY, 
                            100, 
                            menuBoxHeight);
                        
                        drawOutline(0x484848, 
                            0x7B7B7B, 
                            0xC4ACAA, 
                            14, 
                            menuBoxY, 
                            100, 
                            menuBoxHeight);
                        
                        TextRenderer.drawString("Переиграть?", 
                            64, 
                            menuBoxY + 6, 
                            Graphics.HCENTER);
                        
                        // Labels are centred at x 44 and 80, 36 px apart. The 28 px highlight
                        // starts 14 px left of the chosen label's centre, so it is centred on that
                        // label.
                        int itemX = 44;
                        
                        drawOutline(0x2E1C4A, 
                            0xF7FFFD, 
                            0x8A90AA,
                            44 + 36 * confirmMenuIndex - 14,
                            82, 
                            28, 
                            17);
                        
                        TextRenderer.selectFont(1);
                                                
                        for(int i =0 ; i<MenuText.yesNoItems.length; ++i){
                            TextRenderer.drawString(MenuText.yesNoItems[i], 
                                itemX, 
                                82, 
                                Graphics.HCENTER);
                            itemX = itemX + 36;
                        }
                        
                    } catch (Exception error_log) {
                        System.out.println("paint game_over_menu: " + error_log);
                    }
                    break;
                case 15:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    TextRenderer.selectFont(1);
                    TextRenderer.drawString("Загрузка...", 
                        64, 
                        80, 
                        Graphics.HCENTER | Graphics.VCENTER);
                    
                    g.setColor(255, 0, 0);
                    // Integer maths gives 1 px at loadProgress 1 (99*1*100/54/100 = 1) and 99 px
                    // at 54, which fits inside the 104 px frame drawn from x 11.
                    int barWidth = 99 * loadProgress * 100 / 54 / 100;
                    
                    g.fillRect(14, 140, 
                            barWidth,
                            12);
                    
                    g.drawRect(11, 137, 
                            104,
                            17);
                    break;
                case 10:
                    // At tick 0 the heading image is not loaded yet, so nothing is drawn until
                    // state 10's first tick has loaded it.
                    if(animTick == 0) break;
                    
                    g.fillRect(0, 0, 128, 160);
                    TextRenderer.selectFont(1);
                    TextRenderer.setClip(12, 
                        interfaceImages[10].getHeight() + 16, 
                        102,
                        160 - (interfaceImages[10].getHeight() + 32));
                    
                    // Only the first 492 characters of the story are shown. The clip box starts 16
                    // px below the heading image and stops 16 px above the bottom edge.
                    TextRenderer.drawWrapped("После 567 Межгалактической войны во Вселенной установился долгожданный мир. Группа REFLEX отправилась в Галактический концертный тур в честь этого грандиозного события. Но принцесса Альфа терпеть не могла музыку и решила сорвать гастроли самой популярной в Галактике группы. Она похитила и надежно спрятала музыкальные инструменты девушек, надеясь когда-нибудь использовать их для захвата Галактики. Без музыки, которую все знают и любят хрупкий мир продлится не долго - все зависит от вас...\n\nВы по очереди играете от имени трех девушек - участниц группы REFLEX. Ваша цель - отыскать музыкальные инструменты, похищенные принцессой Альфой и разделаться с ее слугами. \n\nДля движения используйте джойстик или клавиши 4, 6, 8, 2\nУдар мечом - клавиша 5 или центральная кнопка джойстика\nПравый софткей - выбор магии/диска\n0 - использование магии/диска\nЛевый софткей - выход в главное меню.\n\nПобедить слуг принцессы Альфы помогут полезные предметы: арфа добавит жизненных сил, с помощью нот можно воспользоваться магией. Ищите бонусы неуязвимости и высоких прыжков\n Вы вооружены лучевым мечом [им можно отбить даже выстрелы противника], дисками трех типов, а также магией."
                            .substring(0, 492),
                        -scrollOffset, 
                        0, 
                        false);
                    
                    // The heading's top edge is placed (128 - its width) / 2 px down, the same
                    // margin it has at each side.
                    g.drawImage(interfaceImages[10], 
                        64, 
                        (128 - interfaceImages[10].getWidth()) / 2, 
                        Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    drawMap();
                    
                    // Advances the shared animation clock once per drawn play frame, before the
                    // objects draw.
                    AnimatedActor.clock++;
                    
                    EntityManager.drawObjects();
                    
                    drawEffects();
                    
                    drawInterface();
                                        
                    TextRenderer.selectFont(1);
                    
                    // The level number shows for the first 48 ticks, about 3 s.
                    if(animTick < 48)
                        TextRenderer.drawString("Уровень: " + level, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    
                    TextRenderer.selectFont(0);
                    break;
                case 13:
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(logoImages[0], 
                        64, 
                        80, 
                        Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 14:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(logoImages[1], 
                        64, 
                        80, 
                        Graphics.HCENTER | Graphics.VCENTER);
                    break;
                
                case 18:                    
                    if(animTick == 0) break;
                    
                    g.fillRect(0, 0, 128, 160);
                    TextRenderer.selectFont(1);
                    
                    TextRenderer.setClip(12, 
                        interfaceImages[10].getHeight() + 16,
                        102,
                        160 - (interfaceImages[10].getHeight() + 32));
                    
                    TextRenderer.drawWrapped("Примите наши поздравления!Вы уничтожили принцессу Альфу и всех ее слуг. Благодаря вам и трем прекрасным девушкам больше никто не сможет отнять у людей прекрасную музыку!", 
                        -scrollOffset, 
                        0, 
                        false);
                    
                    g.drawImage(interfaceImages[10], 
                            64, 
                            (128 - interfaceImages[10].getWidth()) / 2, 
                            Graphics.HCENTER | Graphics.TOP);
                    
                    break;
                case 20:
                    if (GameCore.weaponSlotsDirty) break;           
                    
                    drawMap();
                    TextRenderer.selectFont(1);
                    TextRenderer.drawString("#", 10, 160, Graphics.HCENTER | Graphics.BOTTOM);
                    TextRenderer.drawString("#", 118, 160, Graphics.HCENTER | Graphics.BOTTOM);
                    drawInterface();
                    
                    // The weapon HUD is drawn last, so it lies over the interface.
                    GameCore.drawWeaponHud();
                    break;
            }
        }
        
        catch (Exception error) {
            System.out.println("Paint: " + error);
        }
    }
    
    private static final void drawMap() {
        try {
            ++animCounter;
            // Animated tiles have negative indices. Entry i sets tile -(i+1) to its frame at
            // animCounter modulo the list length; a 3-frame list at counter 7 shows frame 1.
            if (mapAnimFrames != null) {
                for (int i = 0; i < mapAnimFrames.length; ++i) {
                    map.setAnimTile((-(i)) - 1, mapAnimFrames[i][animCounter % mapAnimFrames[i].length]);
                }
            }
            // The map offset in pixels is the camera position divided by 100, negated.
            map.offsetX = (-cameraX / 100);
            map.offsetY = (-cameraY / 100);
            map.paint(currentGraphics);
        }
        catch (Exception error) {
            
            System.out.println("drawMap::Exception: " + error);
            error.printStackTrace();
        }
    }
    
    private void loadMap(int levelIndex) {
        // Levels 1 to 12 select three groups of four resources. Any other index leaves stream
        // null; the first read then throws, which is reported by the catch at the end.
        DataInputStream stream = null;//создание потока для чтения карт игры
        
        //выбор нужной карты для загрузки 
        
        switch (levelIndex) {
            case 1:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_1.tlm0"));
                break;
            case 2:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_2.tlm0"));
                break;
            case 3:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_3.tlm0"));
                break;
            case 4:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_4.tlm0"));
                break;
            case 5:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_1.tlm0"));
                break;
            case 6:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_2.tlm0"));
                break;
            case 7:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_3.tlm0"));
                break;
            case 8:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_4.tlm0"));
                break;
            case 9:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_1.tlm0"));
                break;
            case 10:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_2.tlm0"));
                break;
            case 11:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_3.tlm0"));
                break;
            case 12:
                stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_4.tlm0"));
                break;
        }
        try {
            // Header: one skipped byte, then tile width and height (scaled by 100/187), column
            // count, row count and the highest plain tile index. All of these are read unsigned.
            stream.readByte();
            int index = 0;
            // Integer scaling: for example, a stored 30 gives 3000 / 187 = 16 px.
            mapTileWidth = ((stream.readByte() & 0xff) * 100) / 187;
            mapTileHeight = ((stream.readByte() & 0xff) * 100) / 187;
            mapCols = (stream.readByte() & 0xff);
            mapRows = (stream.readByte() & 0xff);
            
            //наибольший индекс обычного тайла
            
            int loadedObjectLimit = (stream.readByte() & 0xff);
            
            //при необходимости перезагружаем изображение тайлов
            
            if (mapImageNeedsReload) {
                // The old image is released and collected before the new one is decoded, so this
                // class no longer refers to it during the decode.
                mapImageNeedsReload = false;
                mapImage = null;
                
                System.gc();
                
                //определение к какой группе принадлежат карты
                
                switch (levelIndex) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        PackReader.open("/res/128x160/map1.pak", (byte) 89, this.getClass());
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        PackReader.open("/res/128x160/map2.pak", (byte) 89, this.getClass());
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        PackReader.open("/res/128x160/map3.pak", (byte) 89, this.getClass());
                        break;
                }
            
                // Each group pack holds the tile image as its first entry.
                pakData = PackReader.readNextEntry();
                PackReader.close();
                System.gc();
                
                // Repaints before and after the decode, so the loading screen is redrawn during
                // this long step.
                repaint();
                serviceRepaints();//перерисовка
                
                mapImage = Image.createImage(pakData, 0, pakData.length);
                
                //очистка памяти
                
                pakData = null;
                System.gc();
                
                //перерисовка
                repaint();
                serviceRepaints();
            }
            
            // A new TileMap is built for each load and shares the cached group image.
            map = new TileMap(mapCols, mapRows, mapImage, mapTileWidth, mapTileHeight);
        
            // Animated tile table: a count byte, then for each entry a length byte and that many
            // signed frame bytes. A count of 0 keeps whatever mapAnimFrames held before.
            if ((index = stream.readByte() & 0xff) > 0) {
                map.setAnimCount(index);
                mapAnimFrames = new int[index][];
                for (int index2 = 0; index2 < index; ++index2) {
                    mapAnimFrames[index2] = new int[stream.readByte()];
                    for (int index3 = 0; index3 < mapAnimFrames[index2].length; ++index3) {
                        mapAnimFrames[index2][index3] = stream.readByte();
                    }
                }
            }
            
            //чтение тайлов; индексы больше предельного становятся отрицательными (анимированные)
            
            for (int i = 0; i < mapRows; ++i) {
                for (int k = 0; k < mapCols; ++k) {
                    try {
                        // Tile bytes are read signed. A value above the plain-tile limit becomes
                        // limit - value, so with limit 20 a byte of 21 gives -1, the first
                        // animated tile.
                        if ((index = stream.readByte()) > loadedObjectLimit) {
                            index = (loadedObjectLimit - index);
                        }
                        map.setTile(k, i, (byte)index);
                    }
                    catch (Exception error_log) {
                        // A failing cell only prints a message, and the loop goes on to the next
                        // cell.
                        System.out.println("++++::" + error_log);
                    }
                }
            }
             
            stream.close();
            stream = null;
            
            //объекты уровня
            
            EntityManager.initialize(mapTileWidth * 100, mapTileHeight * 100);
            // EntityManager and the effect pool are set up for this map before any object is
            // created from the object file.
            Effect.initPool();
            switch (levelIndex) {
                case 1:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_1.tlm1"));
                    break;
                case 2:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_2.tlm1"));
                    break;
                case 3:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_3.tlm1"));
                    break;
                case 4:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map1_4.tlm1"));
                    break;
                case 5:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_1.tlm1"));
                    break;
                case 6:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_2.tlm1"));
                    break;
                case 7:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_3.tlm1"));
                    break;
                case 8:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map2_4.tlm1"));
                    break;
                case 9:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_1.tlm1"));
                    break;
                case 10:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_2.tlm1"));
                    break;
                case 11:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_3.tlm1"));
                    break;
                case 12:
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/res/map3_4.tlm1"));
                    break;
            }
            
            //чтение объектов: игрок, враги, предметы
            
            for (int i = 0; i < 7; ++i) {
                // The object file starts with 7 header bytes, which are skipped.
                stream.readByte();
            }
            
            for (int i = 0; i < mapRows; ++i) {
                for (int m = 0; m < mapCols; ++m) {
                    // One object byte per cell, row by row. Positions are the world units of the
                    // cell's top-left corner, except that y is 200 units (2 px) higher.
                    int x = ((m * mapTileWidth) * 100);
                    int y = ((i * mapTileHeight) * 100 - 200);
                    byte objectType;
                    // Type 1 is the hero, types 2..14 are enemies and types 15..27 and 29 are
                    // items. Type 6 and the items add the 200 units back, so they start at the
                    // cell top. Types 0, 28 and any other value create nothing.
                    switch ((objectType = stream.readByte())) {
                        
                        case 1:
                            // Type 1 creates the player object; the rest of the code reads it as
                            // GameCore.instance.
                            new GameCore(x, y);
                            break;
                        
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            new Enemy(x, y, objectType);
                            break;
                            
                        case 6:
                            new Enemy(x, y + 200, objectType);
                            break;
                        
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 29:
                            EntityManager.addMovingLogic(new GameItem(x, y + 200, objectType));//предметы
                            break;
                    }
                }
            }
            // EntityManager receives the tile grid of the new map.
            EntityManager.tileMap = map.tileMap;
            // These fields receive one tile's size in world units, the same values given to
            // EntityManager.initialize above.
            EntityManager.cellWidth  = (mapTileWidth * 100);
            EntityManager.cellHeight = (mapTileHeight * 100);
            
            //конец чтения
            
            stream.close();
            System.gc();
        }
        catch (Exception error_log2) {
            System.out.println("Load map::Error read map: " + error_log2);
        }
        // Counts one loading step per map, even when reading failed.
        ++loadProgress;
    }
    
    //обработка нажатий клавиш
    
    public final void keyPressed(int keyCode) {
        // Turns a key into flags that stay true until release or clearKeys. Explicit key codes are
        // checked first and return; only other codes go through getGameAction. -6 and * act as the
        // left soft key, -7 and # as the right, and 1, 3, 7 and 9 only set anyKeyPressed.
        if(keyCode == -6) {
            anyKeyPressed = true;
            softLeftPressed = true;
            return;
        }
        if(keyCode == -7) {
            anyKeyPressed = true;
            softRightPressed = true;
            return;
        }
        if(keyCode == KEY_STAR) {
            anyKeyPressed = true;
            softLeftPressed = true;
            return;
        }
        if(keyCode == KEY_POUND) {
            anyKeyPressed = true;
            softRightPressed = true;
            return;
        }
        if(keyCode == KEY_NUM0) {
            anyKeyPressed = true;
            zeroKeyPressed = true;
            return;
        }
        if(keyCode == KEY_NUM1) {
            anyKeyPressed = true;
            return;
        }
        if(keyCode == KEY_NUM2) {
            anyKeyPressed = true;
            upKeyPressed = true;
            upPressed = true;
            return;
        }
        if(keyCode == KEY_NUM3) {
            anyKeyPressed = true;
            return;
        }
        if(keyCode == KEY_NUM4) {
            anyKeyPressed = true;
            leftPressed = true;
            return;
        }
        if(keyCode == KEY_NUM5) {
            anyKeyPressed = true;
            fireKeyPressed = true;
            firePressed = true;
            return;
        }
        if(keyCode == KEY_NUM6) {
            anyKeyPressed = true;
            rightPressed = true;
            return;
        }
        if(keyCode == KEY_NUM7) {
            anyKeyPressed = true;
            return;
        }
        if(keyCode == KEY_NUM8) {
            anyKeyPressed = true;
            downKeyPressed = true;
            downPressed = true;
            return;
        }
        if(keyCode == KEY_NUM9) {
            anyKeyPressed = true;
            return;
        }
        // Other keys map by game action, so a joystick sets the direction and fire flags but none
        // of the digit-only ones.
        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = true;
                anyKeyPressed = true;
                return;
            case LEFT:
                leftPressed = true;
                anyKeyPressed = true;
                return;
            case RIGHT:
                rightPressed = true;
                anyKeyPressed = true;
                return;
            case DOWN:
                downPressed = true;
                anyKeyPressed = true;
                break;
            case FIRE:
                firePressed = true;
                anyKeyPressed = true;
                return;
            default:
                break;
        }
    }
    
    /**
     * Mirror of keyPressed. Releasing any key clears anyKeyPressed, even while another key is
     * still held.
     */
    public final void keyReleased(int keyCode) {
        if(keyCode == -6) {
            anyKeyPressed = false;
            softLeftPressed = false;
            return;
        }
        if(keyCode == -7) {
            anyKeyPressed = false;
            softRightPressed = false;
            return;
        }
        if(keyCode == KEY_STAR) {
            anyKeyPressed = false;
            softLeftPressed = false;
            return;
        }
        if(keyCode == KEY_POUND) {
            anyKeyPressed = false;
            softRightPressed = false;
            return;
        }
        if(keyCode == KEY_NUM0) {
            anyKeyPressed = false;
            zeroKeyPressed = false;
            return;
        }
        if(keyCode == KEY_NUM1) {
            anyKeyPressed = false;
            return;
        }
        if(keyCode == KEY_NUM2) {
            anyKeyPressed = false;
            upKeyPressed = false;
            upPressed = false;
            return;
        }
        if(keyCode == KEY_NUM3) {
            anyKeyPressed = false;
            return;
        }
        if(keyCode == KEY_NUM4) {
            anyKeyPressed = false;
            leftPressed = false;
            return;
        }
        if(keyCode == KEY_NUM5) {
            anyKeyPressed = false;
            fireKeyPressed = false;
            firePressed = false;
            return;
        }
        if(keyCode == KEY_NUM6) {
            anyKeyPressed = false;
            rightPressed = false;
            return;
        }
        if(keyCode == KEY_NUM7) {
            anyKeyPressed = false;
            return;
        }
        if(keyCode == KEY_NUM8) {
            anyKeyPressed = false;
            downKeyPressed = false;
            downPressed = false;
            return;
        }
        if(keyCode == KEY_NUM9) {
            anyKeyPressed = false;
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = false;
                anyKeyPressed = false;
                return;
            case LEFT:
                leftPressed = false;
                anyKeyPressed = false;
                return;
            case RIGHT:
                rightPressed = false;
                anyKeyPressed = false;
                return;
            case DOWN:
                downPressed = false;
                anyKeyPressed = false;
                break;
            case FIRE:
                firePressed = false;
                anyKeyPressed = false;
                return;
            default:
                break;
        }
    }
    
    /**
     * Called when a screen changes, so a press still held from the last screen does not act on the
     * new one; a flag is set again only by a later keyPressed.
     */
    private static void clearKeys() {
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        softLeftPressed = false;
        softRightPressed = false;
        downPressed = false;
        firePressed = false;
        zeroKeyPressed = false;
        upKeyPressed = false;
        fireKeyPressed = false;
        downKeyPressed = false;
        anyKeyPressed = false;
    }
    /**
     * Новая игра
     */
    private void newGame() {
        // Fresh start at level 1, with ammo[0] at 2 and every other ammo slot at 0.
        level = 1;
        loadProgress = 0;
        GameCore.ammo[0] = 2;
        for (int i = 1; i < GameCore.ammo.length; ++i) {
            GameCore.ammo[i] = 0;
        }

        // The enemy, bonus and hero sprites load before loadMap, which creates the level's hero,
        // enemies and items. Effects and interface images load after it, and each load adds its
        // steps to loadProgress.
        loadAssets(6);
        loadAssets(12);
        loadAssets(7);

        // A new game may follow play in a different group, so the tile image is always reloaded.
        mapImageNeedsReload = true;

        loadMap(level);

        loadAssets(10);
        loadAssets(11);
        
        // resetLevelState runs after loading, which zeroes loadProgress and the effects; level is
        // already 1 here.
        resetLevelState();
        centerCamera();
        // Saves level 1 at once, which makes Continue available on the menu.
        saveGame();
    }

    /**
     * Продолжение игры
     */
    private void continueGame() {
        // resetLevelState comes first because it also sets level to 1, which the saved level then
        // replaces. Sprites and the saved level's map are loaded next, and loadGame then restores
        // the stats.
        continueSaved = false;
        resetLevelState();
        
        level = readRmsInt("GFIDev_Reflex_save", 1);
        loadAssets(6);
        loadAssets(12);
        loadAssets(7);

        mapImageNeedsReload = true;

        loadMap(level);

        loadAssets(10);
        loadAssets(11);
        
        centerCamera();
        loadGame();
    }

    /**
     * Переход на следующий уровень
     */
    private void advanceLevel() {
        // Called from state 15 when play asks for the next level. It switches track, and past
        // level 12 it switches to the ending instead of loading a map.
        sound.stopSound(sound.currentIndex);
        if (++musicIndex > 3) {
            musicIndex = 0;
        }
        // For example, finishing level 12 makes level 13, which ends the game; state 15 then keeps
        // state 18.
        if (++level > 12){
            gameState = 18;
            animTick = 0;
            AnimatedActor.clock = 0;
            return;
        }
        
        // The save records the new level before it loads, so Continue resumes at the start of that
        // level.
        saveGame();
        map = null;
        GameCore.instance = null;
        boss = null;
        System.gc();
        // Levels 1, 5 and 9 open a new group of four with its own tile pack, so only they reload
        // the image.
        if(level == 1 || level == 5 || level == 9) {
            mapImageNeedsReload = true;
        }
        // Set to 53 so that loadMap's single step brings the bar to 54, which is full.
        loadProgress = 53;
        loadMap(level);
        centerCamera();
        animTick = 0;
        
        AnimatedActor.clock = 0;
        effectCount = 0;
        
        // GameCore.instance was cleared above; loadMap sets it again when the level has a type 1
        // object.
        GameCore.instance.reset();
    }

    /**
     * Сброс состояния уровня
     */
    private void resetLevelState() {
        animTick = 0;
        AnimatedActor.clock = 0;
        level = 1;
        loadProgress = 0;
        effectCount = 0;
    }
    
    /**
     * Центрирование камеры на игроке
     */
    private static void centerCamera() {
        // Snaps the camera to the hero at once, using the play tick's right-facing target, then
        // applies the same clamps as the play tick.
        cameraX = GameCore.instance.x + GameCore.instance.width - 4266;
        cameraY = GameCore.instance.y - 8000;
        if (cameraX < 0) {
            cameraX = 0;
        } else if ((cameraX + 12800) > (mapCols * mapTileWidth * 100)) {
            cameraX = (mapCols * mapTileWidth * 100) - 12800;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if ((cameraY + 16000) > (mapRows * mapTileHeight * 100)) {
            cameraY = (mapRows * mapTileHeight * 100) - 16000;
        }
    }
    
    /**
     * Загрузка ресурсов по идентификатору
     */
    private void loadAssets(int id) {
        // Each case opens one pack, reads its entries strictly in their stored order and closes
        // it. A failure prints a message and stops that case, so the images after the failing
        // entry are not loaded.
        switch(id) {
            case 1:
                try {
                    // Logos: one entry per slot.
                    PackReader.open("/res/logo.pak", (byte) 89, this.getClass());
                    for (int i = 0; i < logoImages.length; ++i) {
                        pakData = PackReader.readNextEntry();
                        logoImages[i] = Image.createImage(pakData, 0, pakData.length);
                    }
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading logo images: " + error);
                }
                break;
                
            case 3:
                try {
                    PackReader.open("/res/128x160/menu.pak", (byte) 89, this.getClass());
                    for (int i = 0; i < menuImages.length; ++i) {
                        pakData = PackReader.readNextEntry();
                        
                        // Every entry is still read so the pack position stays in step, but only
                        // the images freed by Start or Continue are decoded again.
                        if(menuImages[i] == null) {
                            menuImages[i] = Image.createImage(pakData, 0, pakData.length);
                        }
                    }
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading menu images: " + error);
                }
                break;
            case 6:
                try {
                    
                    PackReader.open("/res/128x160/enemy.pak", (byte) 89, this.getClass());
                    // Per enemy: three entries for the sheet, frameCount frame entries, then the
                    // same again for the sheet facing right, which shares the base sheet's image.
                    for (int i = 0; i < Enemy.animations.length; ++i) {
                        int frameCount     = Enemy.animationCounts[i];
                        byte[] strip        = PackReader.readNextEntry();
                        byte[] regions        = PackReader.readNextEntry();
                        byte[] parts = PackReader.readNextEntry();
                        Enemy.animations[i] = new SpriteSheet(strip, regions, parts, frameCount, true);
                        
                        for (int k = 0; k < frameCount; ++k) {
                            Enemy.animations[i].loadFrames(PackReader.readNextEntry());
                        }
                        byte[] rightStrip        = PackReader.readNextEntry();
                        byte[] rightRegions        = PackReader.readNextEntry();
                        byte[] rightParts = PackReader.readNextEntry();
                        Enemy.animations[i].rightSheet = new SpriteSheet(rightStrip, rightRegions, rightParts, frameCount, true);
                        
                        for (int k = 0; k < frameCount; ++k) {
                            Enemy.animations[i].rightSheet.loadFrames(PackReader.readNextEntry());
                        }
                        // Both facings draw from one image, so the right-facing sheet takes the
                        // base sheet's image.
                        Enemy.animations[i].rightSheet.image = Enemy.animations[i].image;
                        // One loading step per enemy type.
                        ++loadProgress;
                        repaint();
                        serviceRepaints();
                    }
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading enemy images: " + error);
                }
                break;
            case 7:
                try {
                    PackReader.open("/res/128x160/hero.pak", (byte) 89, this.getClass());
                    byte[] strip = PackReader.readNextEntry();
                    byte[] regions   = PackReader.readNextEntry();
                    byte[] parts = PackReader.readNextEntry();
                    // The hero sheet has 12 frame entries for each facing, read in the same layout
                    // as the enemy sheets.
                    GameCore.heroSheet = new SpriteSheet(strip, regions, parts, 12, false);
                    for (int i = 0; i < 12; ++i) {
                        GameCore.heroSheet.loadFrames(PackReader.readNextEntry());
                    }
                    
                    byte[] rightStrip        = PackReader.readNextEntry();
                    byte[] rightRegions        = PackReader.readNextEntry();
                    byte[] rightParts = PackReader.readNextEntry();
                    GameCore.heroSheet.rightSheet = new SpriteSheet(rightStrip, rightRegions, rightParts, 12, false);
                    for (int i = 0; i < 12; ++i) {
                        GameCore.heroSheet.rightSheet.loadFrames(PackReader.readNextEntry());
                    }
                    
                    GameCore.heroSheet.rightSheet.image = GameCore.heroSheet.image;
                    ++loadProgress;
                    repaint();
                    serviceRepaints();
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading hero images: " + error);
                }
                break;
            case 8:
                try {
                    PackReader.open("/res/sound.pak", (byte) 89, this.getClass());
                    // Four tracks, matching musicIndex 0..3. Each track is then set to loop count
                    // -1 and volume 70.
                    for (int i = 0; i < 4; ++i) {
                        pakData = PackReader.readNextEntry();
                        sound.loadPlayer(i, pakData);
                    }
                    PackReader.close();
                    
                    for (int j = 0; j <= 3; ++j) {
                        sound.setLoopCount(j, -1);
                        sound.setVolume(j, 70);
                    }
                } catch (Exception error) {
                    System.out.println("loading sounds: " + error);
                }
                break;
            case 10:
                try {
                    PackReader.open("/res/128x160/effects.pak", (byte) 89, this.getClass());
                    byte[] strip = PackReader.readNextEntry();
                    byte[] regions = PackReader.readNextEntry();
                    byte[] parts      = PackReader.readNextEntry();
                    // Effect sheet with 9 animations; drawEffects indexes it by effect type.
                    effectSprites = new SpriteSheet(strip, regions, parts, 9, true);
                    for (int i = 0; i < 9; ++i) {
                        effectSprites.loadFrames(PackReader.readNextEntry());
                    }
                    PackReader.close();
                    ++loadProgress;
                    repaint();
                    serviceRepaints();
                } catch (Exception error) {
                    System.out.println("loading effects images: " + error);
                }
                break;
                
            case 11:
                try {
                    PackReader.open("/res/128x160/interface.pak", (byte) 89, this.getClass());
                    // All 13 interface images, with one loading step each.
                    for (int i = 0; i < interfaceImages.length; ++i) {
                        pakData = PackReader.readNextEntry();
                        interfaceImages[i] = Image.createImage(pakData, 0, pakData.length);
                        ++loadProgress;
                        repaint();
                        serviceRepaints();
                    }
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading interface images: " + error);
                }
                break;
                
            case 12:
                try {
                    PackReader.open("/res/128x160/bonus.pak", (byte) 89, this.getClass());
                    for (int i = 0; i < GameItem.images.length; ++i) {
                        pakData = PackReader.readNextEntry();
                        GameItem.images[i] = Image.createImage(pakData, 0, pakData.length);
                        ++loadProgress;
                        repaint();
                        serviceRepaints();
                    }
                    PackReader.close();
                } catch (Exception error) {
                    System.out.println("loading bonus images: " + error);
                }
                break;
        }
    }
    
    /**
     * Очистка памяти перед возвратом в меню
     */
    private void returnToMenu() {
        // Frees level resources and sets nextState to 2. Callers then set state 1, which reloads
        // the menu.
        EntityManager.reset();
        unloadImages();
        nextState = 2;
        clearKeys();
    }

    /**
     * Очистка изображений в памяти
     */
    private void unloadImages() {
        // Drops every image and object of the level, the hero included, so they can be collected.
        // Anything drawn after this needs its assets loaded again first.
        for (int i = 0; i < interfaceImages.length; ++i) {//выгрузка интерфейса
            interfaceImages[i] = null;
        }
        for (int i = 0; i < GameItem.images.length; ++i) {//выгрузка бонусов
            GameItem.images[i] = null;
        }
        for (int i = 0; i < Enemy.animations.length; ++i) {//выгрузка врагов
            Enemy.animations[i] = null;
        }
        boss = null;//выгрузка босса
        map = null;//выгрузка карты
        mapImage = null;//выгрузка изображений карты
        pakData = null;
        effectSprites = null;//эффектов
        GameCore.heroSheet= null;//спрайты героя
        GameCore.instance   = null;
        System.gc();
        clearKeys();
    }

    /**
     * right and bottom act as width and height: the fill covers left..left+right and
     * top..top+bottom. Light and dark lines around and inside its edges give a two-tone frame.
     */
    private static void drawPanel(int left, int top,
            int right, int bottom) {
        
        currentGraphics.setColor(0x950101);
        currentGraphics.fillRect(left, top, right, bottom);
        currentGraphics.setColor(0xAFB3FF);
        currentGraphics.drawLine(left, top, left + right, top);
        currentGraphics.drawLine(left, top, left, top + bottom);
        currentGraphics.drawLine(left + 2, top + bottom - 2, left + right - 2, top + bottom - 2);
        currentGraphics.drawLine(left + right - 2, top + 2, left + right - 2, top + bottom - 2);
        currentGraphics.setColor(0x567);
        currentGraphics.drawLine(left + 2, top + 2, left + right - 3, top + 2);
        currentGraphics.drawLine(left + 2, top + 2, left + 2, top + bottom - 3);
        currentGraphics.drawLine(left + 1, top + bottom, left + right, top + bottom);
        currentGraphics.drawLine(left + right, top + 1, left + right, top + bottom);
    }
    
    /**
     * Three nested rectangles, 1 px apart, outermost first. A negative colour skips its ring.
     */
    private static void drawOutline(int outColor,
            int lineColor1,
            int lineColor2,
            int x,
            int y,
            int width,
            int height){
        
        if(outColor >= 0) {
            currentGraphics.setColor(outColor);
            currentGraphics.drawRect(x - 1, y - 1, width + 1, height + 1);
        }
        if(lineColor1 >= 0) {
            currentGraphics.setColor(lineColor1);
            currentGraphics.drawRect(x, y, width - 1, height - 1);
        }
        if(lineColor2 >= 0) {
            currentGraphics.setColor(lineColor2);
            currentGraphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
    
    /**
     * Draws the HUD: the frame images, the boss bar on boss levels, hero health, the group icon,
     * counters, the opening shutters, and the selected weapon with its ammo.
     */
    private static final void drawInterface() {        
        try {
            currentGraphics.drawImage(interfaceImages[1],//отрисовка изображения интерфейса
                -1, 
                160, 
                Graphics.LEFT | Graphics.BOTTOM);
            
            currentGraphics.drawImage(interfaceImages[2], 
                128, 
                161, 
                Graphics.RIGHT | Graphics.BOTTOM);
            
            currentGraphics.drawImage(interfaceImages[0],
                interfaceImages[1].getWidth() - 2, 
                160, 
                Graphics.LEFT | Graphics.BOTTOM);
            
            currentGraphics.drawImage(interfaceImages[3], 
                128, 
                0, 
                Graphics.TOP | Graphics.RIGHT);
            
            currentGraphics.drawImage(interfaceImages[12], 
                128, 
                interfaceImages[3].getHeight(), 
                Graphics.TOP | Graphics.RIGHT);
            
            currentGraphics.drawImage(interfaceImages[11], 
                0, 
                interfaceImages[3].getHeight(), 
                Graphics.TOP | Graphics.LEFT);
            
            currentGraphics.setColor(0x0);
            // Every fourth level (4, 8, 12) shows a 22 px boss bar, with black over the lost part.
            // At health 25 of 100, the black starts at x 3 + 5 = 8 and is 1 + 16 = 17 px wide.
            if(level % 4 == 0) {
                currentGraphics.drawImage(interfaceImages[4], 
                        0, 
                        0,
                        Graphics.TOP | Graphics.LEFT);
                
                currentGraphics.fillRect(3+22*boss.health/maxHealth, 0,
                    1+22*(maxHealth-boss.health)/maxHealth,
                    8);
            }//полоса босса
            
            // The player's hitPoints (0..100) are clamped at 0 before drawing; the black fill
            // covers the lost part of a 50 px bar.
            if(GameCore.instance.hitPoints < 0) GameCore.instance.hitPoints = 0;
            // For example, hitPoints 40 starts the black fill 20 px into the bar and makes it 30
            // px wide.
            currentGraphics.fillRect(64 - interfaceImages[0].getWidth() / 2 + 2 + 50*GameCore.instance.hitPoints/100,
                160 - interfaceImages[0].getHeight() + 3,
                50 * (100-GameCore.instance.hitPoints) / 100,
                7);
            
            // Group icon: levels 1-4 use image 5, levels 5-8 image 6 and levels 9-12 image 7.
            currentGraphics.drawImage(interfaceImages[5 + (level - 1) / 4], 
                5, 
                157, 
                Graphics.LEFT | Graphics.BOTTOM);
            
            TextRenderer.selectFont(0);
            TextRenderer.drawString("" + GameCore.counters[1], 92, 5, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.drawString("" + GameCore.counters[2], 114, 5, Graphics.HCENTER | Graphics.VCENTER);
            
            if(GameCore.counters[0] > 0)
                currentGraphics.drawImage(GameItem.images[15], 
                    72, 
                    7, 
                    Graphics.HCENTER | Graphics.VCENTER);
            
            // During the first 32 ticks, two shutter halves slide apart inside a 25 by 26 clip.
            // Each moves 2*animTick*26/64 px: 13 px at tick 16 and 26 px, fully open, at tick 32.
            if(animTick < 32){
                currentGraphics.setClip(5, 131, 25, 26);
                
                currentGraphics.drawImage(interfaceImages[8], 
                    5, 
                    131 - 2*animTick*26/64, 
                    0);
                
                currentGraphics.drawImage(interfaceImages[9], 
                    5,
                    157 + 2*animTick*26/64, 
                    Graphics.LEFT | Graphics.BOTTOM);
                
                // Restores the full-screen clip that the rest of paint relies on.
                currentGraphics.setClip(0, 0, 128, 160);
            }
            
            // The icon and count are drawn only while the selected weapon has ammo. Weapons 0..8
            // each map to a fixed bonus image.
            if (GameCore.ammo[GameCore.selectedWeapon] > 0) {
                switch (GameCore.selectedWeapon) {//значок выбранного оружия
                    case 0:
                        currentGraphics.drawImage(GameItem.images[17],
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 1:
                        currentGraphics.drawImage(GameItem.images[2], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 2:
                        currentGraphics.drawImage(GameItem.images[16], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 3:
                        currentGraphics.drawImage(GameItem.images[25], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 4:
                        currentGraphics.drawImage(GameItem.images[23], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 5:
                        currentGraphics.drawImage(GameItem.images[26], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 6:
                        currentGraphics.drawImage(GameItem.images[27], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 7:
                        currentGraphics.drawImage(GameItem.images[22],
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 8:
                        currentGraphics.drawImage(GameItem.images[3], 
                            112, 
                            144, 
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                }
                TextRenderer.drawString("" + GameCore.ammo[GameCore.selectedWeapon],
                    122, 
                    156, 
                    Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
        catch (Exception error) {
            
            System.out.println("drawInterface::Exception: " + error);
            error.printStackTrace();
        }
    }
    
    /**
     * Advances and draws each live effect once per play frame. An effect waits until its countdown
     * in row 6 reaches 0. On its first shown frame it records the tick and the frame's end. Later
     * ticks step the frame forward or back by the sheet's direction, and the effect is removed
     * once it runs past either end.
     */
    private static final void drawEffects() {
        if (effectSprites == null) {
            return;
        }
        for (int i = 0; i < effectCount; ++i) {
            if (--effectData[6][i] <= 0) {
                boolean finished = false;
                if(effectData[2][i] == -1) {
                    effectData[2][i] = animTick;
                    // Frame durations sit in the second value of each frame pair, so frame f of
                    // type t lasts frames[t][2f+1] ticks.
                    effectData[3][i] = effectData[2][i] + effectSprites.frames[effectData[0][i]][(effectData[1][i] << 1) + 1];
                } else {
                    effectData[2][i] = animTick;
                    if(effectData[2][i] >= effectData[3][i]) {
                        //next frame
                        int animFrameCount = effectSprites.frames[effectData[0][i]].length >> 1;
                        if(effectSprites.direction == 1) {
                            if(++effectData[1][i] >= animFrameCount) { 
                                finished = true;
                            }
                        } else if(effectSprites.direction == -1) {
                            if(--effectData[1][i] < 0) {
                                finished = true;
                            }
                        }
                        // отработавший эффект заменяется последним в массиве
                        if(finished) {
                            // Removal copies the last live effect into slot i and steps i back, so
                            // the moved effect is still handled in this pass. The order of effects
                            // is not preserved.
                            for (int k = 0; k < effectData.length; ++k) {
                                effectData[k][i] = effectData[k][effectCount - 1];
                            }
                            --effectCount;
                            --i;
                            continue;
                        }
                        effectData[3][i] = effectData[2][i] + effectSprites.frames[effectData[0][i]][(effectData[1][i] << 1) + 1];
                    }
                }
                // Screen position is world position / 100 minus camera / 100, with each term
                // divided separately.
                effectSprites.draw(effectData[4][i] / 100 - cameraX / 100, 
                    effectData[5][i] / 100 - cameraY / 100, 
                    effectData[0][i], -1, 
                    effectData[1][i],
                    Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    /**
     * Queues an effect at a world position to appear after time drawn frames. It starts at frame
     * 0, with tick -1 as the not-started mark. Because the check is effectCount + 1 >= 50, at most
     * 49 effects are live at once; further ones are dropped with a message.
     */
    public static final void addEffect(int effectType, int x, int y, int time) {
        try {
            if (effectCount + 1 >= effectData[0].length) {
                System.out.println("addEffect::array is full");
                return;
            }
            effectData[0][effectCount] = effectType;
            effectData[4][effectCount] = x;
            effectData[5][effectCount] = y;
            effectData[6][effectCount] = time;
            effectData[1][effectCount] = 0;
            effectData[2][effectCount] = -1;
            ++effectCount;
        }
        catch (Exception errorLog) {
            System.out.println("addEffect::" + errorLog);
        }
    }
    
    /**
     * Slides the highlight toward the selected item by 6 px per tick times the index change, and
     * snaps to the target on arrival. A wrap from item 0 up to item 5 moves 30 px per tick.
     */
    private static final void updateMenuScroll() {
        if (moveDirection == 0) {
            return;
        }
        moveDelta = 6 * (menuIndex - lastMenuIndex);
        menuScrollY += moveDelta;
        if (moveDelta > 0) {
            if (menuScrollY >= 80 + ((menuIndex - 3) * menuImages[2].getHeight())) {
                menuScrollY = 80 + ((menuIndex - 3) * menuImages[2].getHeight());
                moveDirection = 0;
            }
        } else if (menuScrollY <= 80 + ((menuIndex - 3) * menuImages[2].getHeight())) {
            menuScrollY = 80 + ((menuIndex - 3) * menuImages[2].getHeight());
            moveDirection = 0;
        }
    }
    
    /**
     * Returns a value in 0..max-1. The remainder of a signed int lies in -(max-1)..max-1, and abs
     * folds it to the positive side. max must be positive.
     */
    public static final int randomInt(int max) {    //случайное число
        return Math.abs(random.nextInt() % max);
    }
    
    /**
     * True only for positive ints; zero and negative values give false.
     */
    public static final boolean randomBoolean() {//случайное логическое значение
        return (random.nextInt() > 0) ? true : false;
    }
    
    /**
     * Integer square root of |n|. n is quartered until it is at most 65536, counting the shifts;
     * Newton's step then runs from 1, and the root is doubled once per shift. For 100, the
     * estimates go 50, 26, 14, 10, stopping when 10*10 - 100 <= 1. An input of 0 returns 0.
     */
    public static final int integerSqrt(int n) {//корень из числа
        if(n < 0) n = -n;
        int shift = 0;
        while(n > (1 << 16)) {
            n = n >> 2;
            ++shift;
        }
        int x = 1, x1;
        while(true) {
            x1 = (x + n / x) >> 1;
            if((x1 * x1 - n) <= 1) break;
            x = x1;
        }
        return (x1<<shift);
    }
    
    /**
     * Six records in a fixed order: 1 level, 2 counters[2], 3 ammo[0], 4 ammo[1], 5 ammo[2], 6
     * counters[0]. Writing them in id order lets writeRmsInt append each missing record at the
     * matching id.
     */
    private static void saveGame() {
        writeRmsInt(level, "GFIDev_Reflex_save", 1);
        writeRmsInt(GameCore.counters[2], "GFIDev_Reflex_save", 2);
        writeRmsInt(GameCore.ammo[0], "GFIDev_Reflex_save", 3);
        writeRmsInt(GameCore.ammo[1], "GFIDev_Reflex_save", 4);
        writeRmsInt(GameCore.ammo[2], "GFIDev_Reflex_save", 5);
        writeRmsInt(GameCore.counters[0], "GFIDev_Reflex_save", 6);
    }
    
    /**
     * Reads the same six records back; an unreadable record comes back as -1.
     */
    private static void loadGame() {
        try {
            level = readRmsInt("GFIDev_Reflex_save", 1);
            GameCore.counters[2] = readRmsInt("GFIDev_Reflex_save", 2);
            GameCore.ammo[0] = readRmsInt("GFIDev_Reflex_save", 3);
            GameCore.ammo[1] = readRmsInt("GFIDev_Reflex_save", 4);
            GameCore.ammo[2] = readRmsInt("GFIDev_Reflex_save", 5);
            GameCore.counters[0] = readRmsInt("GFIDev_Reflex_save", 6);
        } catch (Exception error_log) {
            System.out.println("Error load game: " + error_log);
        }
    }
    
    /**
     * Stores value as four big-endian bytes in record recordId, opening the store (and creating it
     * if needed) on every call. When the store has fewer records than recordId it appends instead,
     * which lands on recordId when the lower ids already exist. Returns value unchanged.
     */
    private static int writeRmsInt(int value, String name, int recordId) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(value);
            byte[] record = bytes.toByteArray();
            if (rs.getNumRecords() < recordId) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(recordId, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception error_log) {
            System.out.println("Error write to RMS: " + error_log);
        }
        return value;
    }
    
    /**
     * Reads a four-byte int from record recordId. An empty store or any failure gives -1, and the
     * store is closed in every case.
     */
    private static int readRmsInt(String name, int recordId) {
        RecordStore rs = null;
        int result = -1;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // An empty store is the no-save case that the menu's Continue check relies on.
            if (rs.getNumRecords() == 0) {
                return -1;
            }
            byte[] buf = rs.getRecord(recordId);
            ByteArrayInputStream bt = new ByteArrayInputStream(buf);
            DataInputStream in = new DataInputStream(bt);
            result = in.readInt();
        } catch (Exception error_log) {
            System.out.println("Error read in RMS: " + error_log);
        } finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception error_log) { }
        }
        return result;
    }
    
    /**
     * The caller must have the font pack open; four entries are read in order: image, glyph map,
     * region table and metrics.
     */
    private void loadFont(int id) {
        byte[] imageData = PackReader.readNextEntry();
        Image image = Image.createImage(imageData, 0, imageData.length);
        byte[] glyphMap = PackReader.readNextEntry();
        byte[] regionTable        = PackReader.readNextEntry();
        
        // Table layout: a count byte, then 5-byte records of id plus x, y, width and height,
        // stored at id*4. The array is count*4 long, so ids must be below the count.
        int charCount = regionTable[0] & 0xff;
        short[] glyphRegions = new short[charCount << 2];
        for (int i = 0; i < (charCount * 5); i += 5) {
            short glyph = (short)(regionTable[1 + i] & 0xff);
            glyphRegions[glyph << 2] = (short)(regionTable[1 + i + 1] & 0xff);
            glyphRegions[(glyph << 2) + 1] = (short)(regionTable[1 + i + 2] & 0xff);
            glyphRegions[(glyph << 2) + 2] = (short)(regionTable[1 + i + 3] & 0xff);
            glyphRegions[(glyph << 2) + 3] = (short)(regionTable[1 + i + 4] & 0xff);
        }
        // The fourth entry holds the metrics, which are passed on as read.
        byte[] metrics = PackReader.readNextEntry();
        
        // Fonts are registered by id, and TextRenderer.selectFont switches between them.
        TextRenderer.loadFont(glyphMap, 
                glyphRegions, 
                metrics, 
                image, 
                id);
    }
}
