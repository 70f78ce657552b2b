/*
 * Runs a side-scrolling brawler on one MIDP canvas. A thread calls repaint and serviceRepaints
 * about every 80 ms, and paint advances and draws the current screen into an off-screen image
 * before copying it out. screenState picks the screen (splash, logo, title menus or play), and the
 * key handlers change it. During play, drawScene runs a fixed order each frame: the stage's room,
 * enemies and hero, the boss, the stage script in updateStage, overlays and music. State lives in
 * shared fields that are loaded lazily on first use and dropped by clearLevelData or resetTitle,
 * so the next screen loads them again.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Public and static, so they can be read without an instance. The constructor sets them to 176
     * × 220 and applySettingForDevice may replace them. The back buffer, the stripe sizes, the
     * menu layout and every centring formula come from these two values, so changing them after
     * the constructor leaves the buffer at the old size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The UP, DOWN, LEFT, RIGHT and FIRE game-action codes, which menus and play test.
     */
    private static int keyUp;
    private static int keyDown;
    private static int keyLeft;
    private static int keyRight;
    private static int keyFire;
    /**
     * Soft-key codes, compared directly with the raw keyCode, unlike keyUp and the others, which
     * come from getKeyCode. onMenuKey accepts selectKeyCode as confirm, and onGameKey uses
     * cancelKeyCode to open the quit menu. When a device profile gives both the same value, one
     * press passes both tests, so onMenuKey's confirm and cancel blocks both run for it.
     */
    private static int selectKeyCode;
    private static int cancelKeyCode;
    /**
     * As used by paint and keyPressed, stateLogo (0) is the logo screen and stateTitle (1) the
     * menu; the flash screen is -1 and the game is 2.
     */
    private static final byte stateLogo = 0;
    private static final byte stateTitle = 1;
    private static final byte stateMenu = 2;
    private static final byte stateOptions = 3;
    private static final byte stateGame = 4;
    /**
     * Ids passed to createMusic, playMusic and the two release methods; each id owns one
     * MidiPlayer field. The title track uses id 4, which has no named constant.
     */
    public static final int MUSIC_BACK = 0;
    public static final int MUSIC_OVER = 1;
    public static final int MUSIC_PASS = 2;
    public static final int MUSIC_BOSS = 3;
    /**
     * Selected row of the in-game quit menu: 0 resumes, 1 opens sound settings, 2 opens help and 3
     * returns to the title. Up and down wrap it within 0–3, and drawQuitMenu places the highlight
     * from it. resetGame sets it to 0; choosing sound or help leaves it on that row for the next
     * opening.
     */
    public static int quitIndex = 0; // 退出菜单选中项索引
    /**
     * Stage number, 1–7. drawScene picks the room from it, updatePlayer picks the opening enemies
     * from it when it builds the hero, and updateStage runs that stage's waves and moves it on.
     * Only clearLevelData sets it back to 1, so a game started after a return to the title begins
     * at stage one.
     */
    private byte stage = 1;  // 当前关卡
    private static final byte stageOne = 1;
    private static final byte stageTwo = 2;
    private static final byte stageThree = 3;
    private static final byte stageFour = 4;
    private static final byte stageFive = 5;
    private static final byte stageSix = 6;
    private static final byte stageSeven = 7;
    private static final byte stageEight = 8;
    /**
     * In MIDP terms, Font.getFont(0, 0, 8) is the system face, plain style and small size. All
     * text drawing and every wrapText measurement use this one font, so lineHeight and
     * chineseCharWidth below hold for every layout.
     */
    private static final Font font = Font.getFont(0, 0, 8); // 普通字体，小号
    /**
     * Row pitch for stacked text in the in-game help, the ending dialogue, the game-over text and
     * the subtitle box.
     */
    private int lineHeight = font.getHeight();
    /**
     * Width of one CJK glyph. drawSubtitle keeps two of these as a margin when it decides where a
     * line ends.
     */
    private int chineseCharWidth = font.stringWidth("中");
    // 主菜单选项
    private int menuSelection = 0; // 0-开始游戏 1-音效设置 2-游戏帮助 3-关于信息 4-退出游戏
    private Image splashImage; //启动画面
    private Image flashImage; // 闪动画面
    private Image logoImage; // LOGO画面
    /**
     * Created and started only by startThread, which refuses to make a second one.
     */
    private Thread gameThread; // 游戏线程 
    /**
     * While true, run skips the tick, repaint and serviceRepaints but still sleeps, so the whole
     * game freezes and the last frame stays on screen. initState and resetGame clear it.
     */
    private boolean paused; // 是否暂停 
    private String[] helpText; // 滚动帮助文本
    /**
     * drawSplashFlash and the key handlers move it forward through -1, 0 and 1 to 2. Play returns
     * to 1 from the quit menu, after a defeat and at the end of the ending, each time with
     * canPaint cleared first.
     */
    private byte screenState; // 当前画面状态
    private int splashFrames; // 启动画面帧数
    /**
     * Only onMenuKey changes it inside the title screen. Every return from play sets it to 0, so
     * the title always reopens on the list and not on a sub-page.
     */
    private int subMenuMode; // 0-主菜单, 1-音效设置, 2-游戏帮助, 3-关于信息
    /**
     * Index of the first text row shown on a scrolling page. The keys change it without limits,
     * and drawHelpPanel and drawAboutPanel write the clamped value back each frame, so it is out
     * of range for one frame at most. drawEnding also passes it as the story's first row.
     */
    private int textScroll; // 滚动文本位置
    /**
     * Gate for keyPressed and keyReleased, set true by paint after a frame has been copied.
     * Switches into and out of play clear it first, so keys that arrive before the new screen has
     * been drawn once are ignored. Without this a game key could reach heroSprite before
     * updatePlayer has built it on the first play frame.
     */
    private boolean canPaint = false; 
    /**
     * True while the in-game quit menu shows. Enemy animation and movement, the boss timer and the
     * ball all hold still while it or either in-game page is open.
     */
    private boolean quitting = false; // 是否在退出菜单
    /**
     * Everything is drawn into this image through bufferGraphics, and paint copies it to the
     * screen with one drawImage, so a frame never appears half drawn.
     */
    private Image backBuffer; // 双缓冲图片
    public Graphics bufferGraphics; // 缓冲区图形
    /**
     * run keeps looping while this is true. initState sets it true before it starts the thread;
     * because it is static, every instance shares one value.
     */
    public static boolean running = true;  // 游戏是否运行中
    private String settingName = ""; // 设备名称
    private MidiPlayer backMusic; // 游戏背景音乐
    private MidiPlayer overMusic; // 游戏结束音乐
    private MidiPlayer passMusic; // 通关音乐
    private MidiPlayer bossBackMusic;
    private MidiPlayer spareMusic;
    private MidiPlayer extraMusic;
    /**
     * resetGame creates a new one each game. spawnFoeTwo and updateEnemies draw from it, so it
     * must exist before the first play frame, which the start sequence ensures.
     */
    private Random random;
    /**
     * Set once heroHealth reaches 0 or below. It blocks quit-menu entry and movement keys, stops
     * enemies from starting attacks and makes updateStage run the defeat sequence. resetGame
     * clears it.
     */
    private boolean playerDefeated; // 玩家是否失败
    private MidiPlayer logoMusic;
    private boolean gameStarted; // 游戏是否已开始
    private int selectedRow; // 当前选中的数字行
    private int selectedColumn; // 当前选中的数字列
    /**
     * Always selectedRow * 4 + selectedColumn + 1, so it ranges over 1–12.
     */
    private int selectedValue = 1; // 当前选中的数值
    /**
     * Counts key 5 presses on the keypad, not characters: values 10–12 append two characters, so
     * an entry that uses them can never equal the four-character passcode. drawRoomTwo checks the
     * entry when this reaches 4. After a correct entry the same field counts the frames of the
     * success message, up to 30.
     */
    private int passwordLength; // 已输入的密码位数
    /**
     * Entry typed so far, as text. drawRoomTwo creates it while keypad entry is active and drops
     * it after a wrong entry. Key 5 is ignored while it is null.
     */
    private StringBuffer passwordBuffer; // 密码缓冲
    private Image quitBackImage; // 退出菜单背景
    private Image quitChangeImage; // 退出菜单选中项
    /**
     * soundMenuOpen and helpOpen mark the in-game pages opened from the quit menu. While one is
     * set, fire is not turned into an attack, so fire or cancel goes back to the quit menu and
     * closes the page.
     */
    private boolean soundMenuOpen; // 是否打开音效菜单
    /**
     * Hero state code read by the keys, updatePlayer and the enemy and boss code: 0 walking left,
     * 1 walking right, 2 standing, 3 light attack, 11 heavy attack, 18 knocked back, -18 stunned
     * by a hit, and -5 or -6 defeated. updatePlayer draws -7 and -8 like -5 and -6, and
     * keyReleased turns them back into standing.
     */
    private int playerAction; // 玩家动作状态
    private boolean helpOpen; // 是否打开帮助菜单
    /**
     * Raised once per frame by run, except while paused. The blinking title prompt, the arrow,
     * room five's panel cycle and room three's figure frame all come from it by division and
     * modulo.
     */
    private int tick; // 动画计时器
    private Image menuImage;
    private Image menuZiImage; // 菜单文字图
    private int sceneStep;
    private Image quitImage; // 退出菜单
    /**
     * Grows by 10 each frame while it is below 107, so after 11 frames it stops at 110.
     * drawQuitMenu draws the menu 107 − offset px below its resting place, so it settles 3 px
     * above that place. Resuming sets it to 0 so the next opening slides in again.
     */
    private int quitSlideOffset; // 退出菜单滑动偏移
    int spareValue;
    /**
     * State for drawBackgroundStripes: the band width, the height the stripes cover (screenHeight
     * − 12, set in the constructor), the step count that moves the bands 12 px per step, and a
     * flag cleared once the top band reaches y 0.
     */
    int scrollWidth; // 滚动背景宽度
    int scrollRows; // 滚动背景行数
    int scrollOffset; // 滚动偏移量
    boolean scrollRunning = true; // 滚动是否运行
    private Image roomImage; // 关卡背景图
    private Image backImage; // 背景墙图片
    /**
     * Tiles of the current room. The room's draw method builds them on first use and moves them by
     * scrollSpeed each frame. Each room uses its own length and index layout, so updateStage sets
     * this to null on every stage change and the next room builds its own.
     */
    private Sprite[] sprites; // 精灵数组
    private Image floorImage;
    private int unusedIndex; // 未使用的索引
    private Sprite potSprite; // 花盆精灵
    private Sprite liftSprite; //电梯
    private Sprite[] backrenSprites; //背人
    private Image backrenImage;
    // 密码锁相关变量
    private Sprite[] passwordImage;
    private Image openImage;
    /**
     * Frames the wrong-code message has been shown. Any value above 0 blocks digit entry, and at
     * 20 the entry starts again.
     */
    private int passwordWrongCount;
    private Sprite deskSprite; //课桌
    private Sprite crowdSprite; //人群
    private Image room4FloorImage;
    private Sprite doorSprite; // 门精灵
    /**
     * updatePlayer builds it on the first play frame and clearLevelData drops it. Its spare fields
     * hold hero state: extraB counts frames of the current action, extraD holds the facing (1
     * left, 0 right) and extraA is the defeat timer.
     */
    private Sprite heroSprite; // 英雄精灵
    /**
     * Added to every room sprite's x each frame. updatePlayer sets it to −dx/2 while the hero
     * pushes past the centre and to 0 when he stops, so with dx 4 the scenery moves 2 px left per
     * frame.
     */
    private int scrollSpeed; // 场景滚动速度
    /**
     * How far the current wave's scroll has gone, raised by dx/2 per frame. When it equals
     * screenWidth / 2 (88 on a 176 screen), scrolling stops and sceneReady is set. updateStage
     * puts it back to 0 at each new wave, so the hero must walk another half screen before the new
     * enemies act.
     */
    private int scrollX; // 场景X偏移
    /**
     * updateEnemies returns without touching the enemies until this is true, so a new wave is
     * neither moved, drawn nor able to hit before the scroll ends.
     */
    private boolean sceneReady; // 场景是否就绪
    /**
     * Enemy attack frames that have landed since the last knockback. handleEnemyAttack knocks the
     * hero back on the fifth and counts again from 0.
     */
    private int comboCount; // 受击计数
    private int knockbackTick; // 击飞帧计数
    /**
     * Hero position kept across an arc. The heavy attack restores y from savedY at its last frame,
     * and the knockback restores both at its end, so neither arc leaves the hero moved.
     */
    private int savedY; // 保存的Y坐标
    private int savedX; // 保存的X坐标
    /**
     * Hero health, which is also the fill width of his bar; 81 fills it. Enemy attack frames take
     * 2, a boss ball 10 or 2, and boss contact 1 per frame. Each stage change refills it to 81.
     */
    private int heroHealth; // 玩家生命值
    /**
     * Enemies killed in the current stage, raised once per enemy when its death blink ends.
     * updateStage compares it with the stageProgress thresholds to start waves and sets it to 0 at
     * each stage change.
     */
    private int killCount; // 击败数
    private Image spareImage;
    private int spareCounter;
    /**
     * Current wave of one or two sprites. Every spawn method builds a wave only when this is null,
     * so updateStage nulls it before each spawn. Per enemy: extraA holds hits taken and later the
     * death-blink count, extraB the animation count, extraC the state, bounceStep and bounceTick
     * the launch arc, and kind the sheet type.
     */
    private Sprite[] enemies; // 敌人精灵数组
    private int spareCounter2;
    private int spareCounter3;
    private Image arrowImage; // 箭头图标
    /**
     * Set when a stage's last wave is cleared. While it is set, updatePlayer no longer stops the
     * hero at the right edge and the arrow keeps showing. updateStage loads the next stage once
     * heroSprite.x reaches screenWidth.
     */
    private boolean stageDone; // 关卡是否完成
    /**
     * One row per stage 1–7. Column 0 is the base kill count that each wave threshold is an offset
     * from, and column 1 is the wave step, raised as each threshold is met. Stage two also uses
     * column 1 for the lift: values from 4 up to 30 time the passcode message, -1 means keypad
     * entry and -2 means unlocked.
     */
    private int[][] stageProgress; // 关卡进度数组[关卡][状态]
    /**
     * Frames counted by the boss routines, used to time shots and the vertical moves. Both
     * routines reset it at each phase change.
     */
    private int bossTimer; // BOSS计时器
    /**
     * Step in the boss's vertical cycle. Phases 0 and 1 each end after a rise (feet to 155, then
     * to 145), 3 and 5 after a descent (to 155, then to the 175 floor), 2, 4 and 6 are timed
     * waits, and 6 leads back to 0.
     */
    private int bossPhase; // BOSS阶段
    /**
     * knockbackStep and knockbackTick drive the hero's knockback arc. knockbackX is the attacker's
     * x, used when the arc ends to turn the hero toward it. hitY is an enemy's y at the moment a
     * heavy attack launched it, and it is put back when the enemy's arc ends.
     */
    private int knockbackStep;
    private int knockbackX;
    private int hitY;
    /**
     * Set to 1 by handleEnemyAttack when an attack frame lands. It blocks movement keys and is
     * cleared when the attacker walks again or the knockback ends.
     */
    private int beingHit;
    private Image foe2Image; // 怪物2图片
    /**
     * Non-null from the boss spawn until the game is cleared. While it exists, drawScene runs the
     * boss update, and resuming from the quit menu creates the boss track again.
     */
    private Sprite bossSprite; // BOSS精灵
    private Sprite bossSmokeSprite; // boss烟雾
    private Image foe1Image; // 怪物1图片
    private Sprite bossGunSprite;
    private Sprite ballSprite;
    /**
     * At 82 the bar is full. updateBossHealthBar takes 5 per penalty, so 17 penalties bring it
     * from 82 to −3, and that ends the fight.
     */
    private int bossHealthBar = 82; // BOSS血条
    /**
     * Frames in which a hero attack frame overlapped the boss. When it passes 3 (that is, at 4),
     * the boss loses 5 health and the count starts again.
     */
    private int bossHitCount; // BOSS受击计数
    /**
     * Set once the boss bar empties. From then on drawScene stops updating the hero, the boss and
     * the bars, keys no longer open the quit menu, and the ending methods run.
     */
    private boolean endingStarted; // 结局是否开始
    private Image portraitImage; // 头像图片
    /**
     * Holds -1 until the boss re-enters in the ending: 0 when it comes from the left because the
     * hero is in the right half, and 1 from the right. It also picks which way the boss and hero
     * are drawn.
     */
    private int endingState; // 结局状态
    /**
     * Frames since the boss stopped in the ending. drawPortraitDialog switches speech boxes at 25,
     * 50 and 80.
     */
    private int endingTimer; // 结局计时
    /**
     * Frames the hero has spent within reach of the boss in the ending. Once it is above 9, the
     * closing story runs.
     */
    private int endingIndex; // 动画索引
    /**
     * At 0, enemies are drawn before the hero; at 1 the hero is drawn first. drawScene picks it
     * each frame from the vertical positions, so the lower figure is drawn on top.
     */
    private int drawOrder; // 绘制顺序
    /**
     * Distance of the closing lines from the top and bottom edges. drawGameOver and drawEnding
     * grow it by 15 px per frame.
     */
    private int curtainY; // 幕布Y坐标
    /**
     * Top y of the scrolling ending story. resetGame sets it to 200 and drawEnding lowers it by 2
     * px per frame.
     */
    private int textY; // 文本Y坐标
    private boolean stageReadyFlag;

    /**
     * A 176 × 220 layout, with keys taken from the platform's game actions and the soft keys
     * taken as -6 and -7. The back buffer is created before initState starts the frame thread, so
     * run() never paints without it. The device profile that SettingName names may replace the
     * screen size and the keys before anything is sized from them.
     */
    public GameCanvas() {
        try {
            setFullScreenMode(true); // 全屏模式
            screenWidth = 176; // 屏幕宽度
            screenHeight = 220; // 屏幕高度
            keyUp = getKeyCode(Canvas.UP); // 上
            keyDown = getKeyCode(Canvas.DOWN); // 下
            keyLeft = getKeyCode(Canvas.LEFT); // 左
            keyRight = getKeyCode(Canvas.RIGHT); // 右
            keyFire = getKeyCode(Canvas.FIRE); // 确认
            selectKeyCode = -6; // 确认键
            cancelKeyCode = -7; // 取消键
            applySettingForDevice(); // 按设备调整
            scrollWidth = screenWidth; // 滚动宽度
            scrollRows = screenHeight - 12; // 滚动行数
            backBuffer = Image.createImage(screenWidth, screenHeight); // 创建缓冲图片
            bufferGraphics = backBuffer.getGraphics(); // 获取缓冲图形
            initState(); // 初始化状态
        } catch (Exception exception) {
            exception.printStackTrace(); // 打印异常
        }
    }

    /**
     * Reads the SettingName application property and, for each recognised value, sets the screen
     * height and the key codes; any other value keeps the constructor's defaults. Each branch
     * reads the game-action codes again, so the branches differ mainly in height (204 to 220,
     * width always 176) and soft keys. One profile also sets fire to -5 and uses -6 for both
     * select and cancel.
     */
    private void applySettingForDevice() {
        settingName = TheMIDlet.instance.getAppProperty("SettingName");
        if (settingName.equals("MOTOV600")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(Canvas.UP);
            keyDown = getKeyCode(Canvas.DOWN);
            keyLeft = getKeyCode(Canvas.LEFT);
            keyRight = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            selectKeyCode = 21;
            cancelKeyCode = 22;
        } else if (settingName.equals("MOTOE398")) {
            screenWidth = 176;
            screenHeight = 204;
            keyUp = getKeyCode(Canvas.UP);
            keyDown = getKeyCode(Canvas.DOWN);
            keyLeft = getKeyCode(Canvas.LEFT);
            keyRight = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            selectKeyCode = -21;
            cancelKeyCode = -22;
        } else if (settingName.equals("K700C")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(Canvas.UP);
            keyDown = getKeyCode(Canvas.DOWN);
            keyLeft = getKeyCode(Canvas.LEFT);
            keyRight = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            selectKeyCode = -6;
            cancelKeyCode = -7;
        } else if (settingName.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 208;
            keyUp = getKeyCode(Canvas.UP);
            keyDown = getKeyCode(Canvas.DOWN);
            keyLeft = getKeyCode(Canvas.LEFT);
            keyRight = getKeyCode(Canvas.RIGHT);
            keyFire = -5;
            selectKeyCode = -6;
            cancelKeyCode = -6;
        } else if (settingName.equals("SamSungD508")) {
            screenWidth = 176;
            screenHeight = 220;
            keyUp = getKeyCode(Canvas.UP);
            keyDown = getKeyCode(Canvas.DOWN);
            keyLeft = getKeyCode(Canvas.LEFT);
            keyRight = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            selectKeyCode = -6;
            cancelKeyCode = -7;
        }
    }

    /**
     * Puts the canvas on the splash screen (-1) with the title list selected, marks the loop as
     * running and starts the frame thread. The thread starts painting at once, so any field the
     * splash screen reads must be ready before this call.
     */
    private void initState() {
        screenState = -1; // 闪屏
        splashFrames = 0;
        subMenuMode = 0; // 主菜单
        textScroll = 0; // 滚动位置为0
        running = true; // 启动时游戏运行中
        paused = false; // 启动时暂停为false
        startThread(); // 启动游戏线程
    }

    /**
     * Prepares a new game when Start is chosen: full health (81), no defeat or ending, the boss
     * cycle at its start, a new Random and an empty quit menu. The stageProgress rows hold base
     * kill counts 3, 3, 4, 5, 6, 7 and 8 for stages one to seven, each at step 0. stage, the
     * sprites and killCount are left to clearLevelData, which runs whenever play ends.
     */
    private void resetGame() {
        paused = false;
        splashFrames = 0;
        quitting = false;
        quitIndex = 0;
        gameStarted = false;
        random = new Random();
        scrollX = 0;
        scrollSpeed = 0;
        sceneReady = false;
        heroHealth = 81;
        bossTimer = 0;
        bossPhase = 0;
        comboCount = 0;
        quitSlideOffset = 0;
        playerDefeated = false;
        endingStarted = false;
        stageProgress = new int[7][2];
        stageProgress[0][0] = 3;
        stageProgress[0][1] = 0;
        stageProgress[1][0] = 3;
        stageProgress[1][1] = 0;
        stageProgress[2][0] = 4;
        stageProgress[2][1] = 0;
        stageProgress[3][0] = 5;
        stageProgress[3][1] = 0;
        stageProgress[4][0] = 6;
        stageProgress[4][1] = 0;
        stageProgress[5][0] = 7;
        stageProgress[5][1] = 0;
        stageProgress[6][0] = 8;
        stageProgress[6][1] = 0;
        createMusic(MUSIC_BACK); // 创建背景音乐
        playerAction = 2;
        textY = 200;
        // -1 tells drawPortraitDialog that the boss has not yet been placed for the ending.
        endingState = -1;
    }

    /**
     * Starts the frame thread once only. A later call while gameThread is set does nothing, so two
     * loops never advance tick and repaint at the same time.
     */
    public void startThread() {
        if (null == gameThread) { // 若线程不存在
            gameThread = new Thread(this); // 创建线程
            gameThread.start(); // 启动线程
        }
    }

    /**
     * Creates a music player on first use only, and only while sound is enabled. Ids 0–3 match the
     * MUSIC constants and 4 is the title track. A failure is printed and leaves the field null,
     * which every caller checks.
     */
    private void createMusic(int id) {
        try {
            if(MidiPlayer.soundEnabled) {
            switch (id) {
                case MUSIC_BACK: // 0
                    if (backMusic == null) {
                        backMusic = new MidiPlayer("back");
                    }
                    break;
                case MUSIC_OVER: // 1
                    if (overMusic == null) {
                        overMusic = new MidiPlayer("over");
                    }
                    break;
                case MUSIC_PASS: // 2
                    if (passMusic == null) {
                        passMusic = new MidiPlayer("pass");
                    }
                    break;
                case MUSIC_BOSS: // 3
                    if (bossBackMusic == null) {
                        bossBackMusic = new MidiPlayer("bossback");
                    }
                    break;
                case 4:
                    if (logoMusic == null) {
                        logoMusic = new MidiPlayer("logo_m");
                    }
                default: 
            }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Plays the player for id if it exists and sound is on; it never creates one, so createMusic
     * must run first. The logo, title, boss and background code call it every frame, so
     * MidiPlayer.play's behaviour on a track that is already playing decides whether the track
     * restarts.
     */
    private void playMusic(int id) {
        try {
            switch (id) {
                case MUSIC_BACK: // 0
                    if (backMusic != null && MidiPlayer.soundEnabled) {
                        backMusic.play();
                    }
                    break;
                case MUSIC_OVER: // 1
                    if (overMusic != null && MidiPlayer.soundEnabled) {
                        overMusic.play();
                    }
                    break;
                case MUSIC_PASS: // 2
                    if (passMusic != null && MidiPlayer.soundEnabled) {
                        passMusic.play();
                    }
                    break;
                case MUSIC_BOSS: // 3
                    if (bossBackMusic != null && MidiPlayer.soundEnabled) {
                        bossBackMusic.play();
                    }
                    break;
                case 4:
                    if (logoMusic != null && MidiPlayer.soundEnabled) {
                        logoMusic.play();
                    }
                default: 
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same as releaseMusic, but acts only while sound is disabled, so turning sound off on the
     * sound page frees the title track.
     */
    private void releaseMusicIfMuted(int id) {
        if(!MidiPlayer.soundEnabled) {
            switch(id) {
                case MUSIC_BACK:
                    if(backMusic != null) {
                        backMusic.close();
                        backMusic = null;
                    }
                    break;
                case MUSIC_OVER:
                    if(overMusic != null) {
                        overMusic.close();
                        overMusic = null;
                    }
                    break;
                case MUSIC_PASS:
                    if(passMusic != null) {
                        passMusic.close();
                        passMusic = null;
                    }
                    break;
                case MUSIC_BOSS:
                    if(bossBackMusic != null) {
                        bossBackMusic.close();
                        bossBackMusic = null;
                    }
                    break;
                case 4:
                    if(logoMusic != null) {
                        logoMusic.close();
                        logoMusic = null;
                    }
                default: 
            }
        }
    }

    /**
     * Closes one player and forgets it. Setting the field to null is what lets createMusic build
     * it again later.
     */
    private void releaseMusic(int id) {
        switch(id) {
            case MUSIC_BACK:
                if(backMusic != null) {
                    backMusic.close();
                    backMusic = null;
                }
                break;
            case MUSIC_OVER:
                if(overMusic != null) {
                    overMusic.close();
                    overMusic = null;
                }
                break;
            case MUSIC_PASS:
                if(passMusic != null) {
                    passMusic.close();
                    passMusic = null;
                }
                break;
            case MUSIC_BOSS:
                if(bossBackMusic != null) {
                    bossBackMusic.close();
                    bossBackMusic = null;
                }
                break;
            case 4:
                if(logoMusic != null) {
                    logoMusic.close();
                    logoMusic = null;
                }
            default: 
        }
    }

    /**
     * Ends a game. It drops every stage image and sprite so the next game loads them again, zeroes
     * counters and arc state, sets stage to 1 and bossHealthBar to 82, and closes the four game
     * tracks; the title track (id 4) is left for the title screen. stageProgress becomes null, so
     * game keys and updateStage must not run until resetGame rebuilds it. The callers switch to
     * the title screen, which keeps both away.
     */
    public void clearLevelData() {
        gameStarted = false;
        sceneStep = 0;
        helpText = null;
        portraitImage = null;
        roomImage = null;
        backImage = null;
        sprites = null;
        floorImage = null;
        foe1Image = null;
        foe2Image = null;
        enemies = null;
        heroSprite = null;
        stageProgress = null;
        killCount = 0;
        stageDone = false;
        potSprite = null;
        deskSprite = null;
        crowdSprite = null;
        bossSprite = null;
        bossSmokeSprite = null;
        bossHitCount = 0;
        bossHealthBar = 82;
        ballSprite = null;
        quitImage = null;
        quitBackImage = null;
        quitChangeImage = null;
        potSprite = null;
        liftSprite = null;
        backrenImage = null;
        backrenSprites = null;
        passwordBuffer = null;
        openImage = null;
        passwordImage = null;
        passwordWrongCount = 0;
        passwordLength = 0;
        selectedRow = 0;
        selectedColumn = 0;
        selectedValue = 1;
        room4FloorImage = null;
        doorSprite = null;
        backrenImage = null;
        backrenSprites = null;
        stage = 1;
        releaseMusic(MUSIC_BACK);
        releaseMusic(MUSIC_OVER);
        releaseMusic(MUSIC_PASS);
        releaseMusic(MUSIC_BOSS);
        curtainY = 0;
        endingTimer = 0;
        endingIndex = 0;
        knockbackX = 0;
        hitY = 0;
        comboCount = 0;
        spareCounter2 = 0;
        spareCounter3 = 0;
        knockbackStep = 0;
        knockbackTick = 0;
        savedY = 0;
        savedX = 0;
        drawOrder = 0;
        beingHit = 0;
        // Asks the VM to reclaim the dropped images before the title loads its own.
        System.gc();
    }

    /**
     * Runs one frame. The draw method for screenState renders into bufferGraphics, and for play
     * this includes all game logic; then the buffer is copied to the screen. Values with no case
     * here just copy the previous buffer again. canPaint is set after drawing, so keys are
     * accepted only once the current screen has been drawn at least once.
     */
    public void paint(Graphics graphics) {
        try {
            switch (screenState) {
                case -1: // 闪屏
                    drawSplashFlash(bufferGraphics);
                    break;
                case stateLogo: // Logo
                    drawLogoScreen(bufferGraphics);
                    break;
                case stateTitle: // 主菜单
                    drawMainMenu(bufferGraphics);
                    break;
                case 2: // 游戏
                    drawScene(bufferGraphics);
                default: 
            }
            canPaint = true;
            // The screen clip is widened to the full screen, so the whole buffer is copied
            // whatever region the platform asked to repaint.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(backBuffer, 0, 0, 0); // 将缓冲区绘制到屏幕
        } catch (Exception exception) {
            exception.printStackTrace();// 打印异常
        }
    }

    /**
     * Passes a key to the handler for screenState, but only once the current screen has been
     * painted (canPaint). On the splash screen any key skips straight to the logo and drops both
     * splash images. Exceptions from the handlers are printed and swallowed, so a key that fails
     * part-way leaves whatever state it had changed by then.
     */
    public void keyPressed(int keyCode) {
        try {
            if (canPaint) {
                System.out.println("keyCode: "+keyCode); // 打印按键码
                switch (this.screenState) {
                    case -1: // 闪屏
                        splashFrames = 0;
                        splashImage = null;
                        flashImage = null;
                        this.screenState = stateLogo; // 变为Logo
                        break;
                    case stateLogo: // Logo
                        this.onSplashKey(keyCode);
                        break;
                    case stateTitle: // 主菜单
                        this.onMenuKey(keyCode);
                        break;
                    case 2: // 游戏
                        this.onGameKey(keyCode);
                    default:
                }                    
            }
        } catch (Exception exception) {
            exception.printStackTrace();// 打印异常
        }
    }

    /**
     * Any key leaves the logo for the title list; keyCode is not read. The logo images stay loaded
     * until resetTitle frees them when a game starts.
     */
    private void onSplashKey(int keyCode) {
            menuImage = null;
            screenState = stateTitle; // 变为主菜单

    }

    /**
     * Title-screen keys. On the list, up and down move menuSelection round its five rows. On the
     * help or about page they move textScroll, which the panel clamps when it next draws. On the
     * sound page both directions flip MidiPlayer.soundEnabled, since it has only two choices. Keys
     * 2, 4, 6 and 8 work like the arrows.
     */
    private void onMenuKey(int keyCode) {
        if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) { // 上键或数字2
            if ((this.subMenuMode == 2 || this.subMenuMode == 3)) {
                textScroll--; // 向上滚动文本
            } else if (this.subMenuMode == 1) {
                // Toggling here closes nothing by itself. While sound is off, drawSoundMenu
                // releases the title track on the next frame, and drawMainMenu creates it again
                // after the return to the list once sound is back on.
                MidiPlayer.soundEnabled=!MidiPlayer.soundEnabled;
            } else if (this.subMenuMode == 0) {
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 4;
                }
            }
        }
        if (keyCode == keyRight || keyCode == Canvas.KEY_NUM6) { // 右键或数字6
            if (this.subMenuMode == 0) {
            }
        }
        if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) { // 下键或数字8
            if ((this.subMenuMode == 2 || this.subMenuMode == 3)) {
                textScroll++; // 向下滚动文本
            } else if (this.subMenuMode == 1) {
                MidiPlayer.soundEnabled=!MidiPlayer.soundEnabled;
            } else if (this.subMenuMode == 0) {
                // Both directions wrap: up from row 0 goes to 4, and down from row 4 gives (4 + 1)
                // % 5 = 0.
                menuSelection = (menuSelection + 1) % 5;
            }
        }
        if (keyCode == keyLeft || keyCode == Canvas.KEY_NUM4) { // 左键或数字4
            if (this.subMenuMode == 0) {
            }
        }
        // FIRE (keyFire) matches both this block and the cancel block below. The returns after
        // entering a submenu stop the same press from falling through and closing it again. Inside
        // a submenu no branch here applies, so the select soft key does nothing there and FIRE or
        // cancel closes it below.
        if (keyCode == keyFire || keyCode == selectKeyCode) { // 确认键
            if (menuSelection == 0) { // 开始游戏
                // Start frees the title images and track, blocks keys until the first game frame
                // has been drawn, switches to play and resets the game state. MIDP delivers paint
                // and key events one at a time, so no game frame runs between these lines and
                // resetGame.
                resetTitle();
                canPaint = false;
                this.screenState = 2; // 变为游戏状态
                resetGame();
            } else if (menuSelection == 2) { // 游戏帮助
                if (this.subMenuMode == 0) {
                    this.subMenuMode = 2; 
                    return;
                } else if (this.subMenuMode == 0) {
                    helpText = null; 
                }
            } else if (menuSelection == 1) { // 音效设置
                if (this.subMenuMode == 0) {
                    this.subMenuMode = 1; // 进入音效设置
                    return;
                } 
            } else if (menuSelection == 3) { // 关于信息
                if (this.subMenuMode == 0) {
                    this.subMenuMode = 3; 
                    return;
                } else if (this.subMenuMode == 0) {
                    helpText = null; 
                }
            } else if (menuSelection == 4) { // 退出游戏
                TheMIDlet.quit();
            }
        }
        // Closing a page. help and about share helpText, and each panel builds its own text only
        // while helpText is null, so clearing it here is what makes the other page build fresh
        // text next time. textScroll goes back to the top for the same reason.
        if (keyCode == keyFire || keyCode == cancelKeyCode) { // 确认键或取消键
            if (menuSelection == 1 && this.subMenuMode == 1) {
                this.subMenuMode = 0; // 返回主菜单
            }
            if (menuSelection == 2 && this.subMenuMode == 2) {
                this.subMenuMode = 0; 
                helpText = null; 
                textScroll = 0; 
            }
            if (menuSelection == 3 && this.subMenuMode == 3) {
                this.subMenuMode = 0; 
                helpText = null; 
                textScroll = 0; 
            }
        }
    }

    /**
     * Game keys are handled in layers: the quit menu, then the in-game sound page, then movement
     * and attacks, then the lift keypad. Fire becomes key 5 (light attack) when no page is open.
     * So during normal play only cancel opens the quit menu, while fire or cancel opens it from
     * the sound or help page and closes that page.
     */
    private void onGameKey(int keyCode) {
        // 不在退出菜单、帮助、音效设置时，确认键视为5键（轻攻击）
        if (keyCode == keyFire && !quitting && !helpOpen && !soundMenuOpen) {
            keyCode = Canvas.KEY_NUM5;
        }
        if ((keyCode == cancelKeyCode || keyCode == keyFire) && !endingStarted && !playerDefeated && !quitting) {
            quitting = true; // 进入退出菜单
            helpOpen = false;
            soundMenuOpen = false;
            // Every music player is closed on entering the quit menu. Resuming during the boss
            // fight creates the boss track again; drawScene starts the background track again only
            // once no overlay is open and no defeat, pass or boss track exists.
            releaseMusic(MUSIC_BACK); // 释放背景音乐
            releaseMusic(MUSIC_OVER);
            releaseMusic(MUSIC_PASS);
            releaseMusic(MUSIC_BOSS);
            releaseMusic(4);
            return;
        }
        // In the quit menu, select or fire acts on quitIndex and returns, so the same press never
        // also moves the selection. Resume drops the menu images so the next opening loads them
        // again and slides in from the bottom.
        if (quitting) {
            if (keyCode == selectKeyCode || keyCode == keyFire) {
                if (quitIndex == 0) {
                    quitting = false;
                    quitSlideOffset = 0;
                    quitImage = null;
                    quitBackImage = null;
                    quitChangeImage = null;
                    if (bossSprite != null) {
                        createMusic(MUSIC_BOSS);
                    }
                    return;
                }
                if (quitIndex == 1) {
                    soundMenuOpen = true;
                    quitting = false;
                    return;
                }
                if (quitIndex == 2) {
                    helpOpen = true;
                    quitting = false;
                    return;
                }
                // Back to the title: clearLevelData drops the level, and with canPaint cleared the
                // next keys reach onMenuKey only after the title has been drawn. quitting stays
                // true here, and resetGame clears it on the next start.
                if (quitIndex == 3) {
                    clearLevelData();
                    canPaint = false;
                    this.screenState = stateTitle;
                    subMenuMode = 0;
                    return;
                }
            }
            // Up and down wrap quitIndex within 0–3. The method then continues, but the check
            // below returns while quitting, so these keys never reach the hero.
            if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
                quitIndex--;
                if (quitIndex < 0) {
                    quitIndex = 3;
                }
            }
            if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
                quitIndex++;
                if (quitIndex > 3) {
                    quitIndex = 0;
                }
            }
        }
        // The in-game sound page has two rows, so either direction flips soundEnabled. With sound
        // off, createMusic builds nothing and playMusic plays nothing, so the game stays silent
        // until sound is turned back on.
        if (soundMenuOpen) {
            if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
                MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
            }
            if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
                MidiPlayer.soundEnabled=!MidiPlayer.soundEnabled;
            }
        }
        if ((quitting || endingStarted || playerDefeated)) {
            return;
        }
        // Movement and attacks are taken in every state except keypad entry (stage two step -1),
        // knockback (18), heavy attack (11), hit stun (-18 or frames 20–21) and beingHit == 1. dx
        // and dy stay set until keyReleased zeroes them, so holding a key keeps the hero moving.
        if ((stageProgress[1][1] >= 0 || stageProgress[1][1] == -2) && playerAction != 18 && playerAction != 11 && heroSprite.frame != 20 && heroSprite.frame != 21 && beingHit != 1 && playerAction != -18) {
            if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) { // 上移
                heroSprite.dy = -2;
            }
            if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) { // 下移
                heroSprite.dy = 2;
            }
            if (keyCode == keyLeft || keyCode == Canvas.KEY_NUM4) { // 向左移动
                playerAction = 0;
                heroSprite.dx = -4;
            }
            if (keyCode == keyRight || keyCode == Canvas.KEY_NUM6) { // 向右移动
                playerAction = 1;
                heroSprite.dx = 4;
            }
            // A light attack starts only when one is not already running. extraB goes to 0, so
            // updatePlayer begins the swing at frame 6 and ends it at frame 11 about ten frames
            // later.
            if (keyCode == Canvas.KEY_NUM5 && playerAction != 3) {
                playerAction = 3;
                heroSprite.extraB = 0;
            }
            // Key 1 starts a heavy attack from its first frame. savedY keeps the standing height,
            // because updatePlayer lifts the hero 50 px during the leap and restores y at the last
            // frame. Further keys are refused until the attack ends, since the condition above
            // excludes action 11.
            if (keyCode == Canvas.KEY_NUM1) {
                playerAction = 11;
                heroSprite.extraB = 0;
                savedY = heroSprite.y;
            }
        }
        // Keypad entry uses three rows of four values, so selectedValue is always selectedRow *
        // 4 + selectedColumn + 1. For example, row 1, position 2 gives 7. Up and down move a whole
        // row (±4) and keep the position. Left and right stay inside the row's range: 1–4, 5–8 or
        // 9–12.
        if (stageProgress[1][1] == -1) {
            if ((keyCode == keyUp || keyCode == Canvas.KEY_NUM2) && selectedRow > 0) { 
                selectedValue -= 4;
                selectedRow--;
            }
            if ((keyCode == keyDown || keyCode == Canvas.KEY_NUM8) && selectedRow < 2) { 
                selectedValue += 4;
                selectedRow++;
            }
            if (keyCode == keyLeft || keyCode == Canvas.KEY_NUM4) {
                if (selectedValue > 1 && selectedRow == 0) { 
                    selectedValue--;
                    selectedColumn--;
                }
                if (selectedValue > 5 && selectedRow == 1) {
                    selectedValue--;
                    selectedColumn--;
                }
                if (selectedValue > 9 && selectedRow == 2) {
                    selectedValue--;
                    selectedColumn--;
                }
            }
            if (keyCode == keyRight || keyCode == Canvas.KEY_NUM6) {
                if (selectedValue < 4 && selectedRow == 0) {
                    selectedValue++;
                    selectedColumn++;
                }
                if (selectedValue < 8 && selectedRow == 1) {
                    selectedValue++;
                    selectedColumn++;
                }
                if (selectedValue < 12 && selectedRow == 2) {
                    selectedValue++;
                    selectedColumn++;
                }
            }
            // Key 5 appends the highlighted value as decimal text. Entry is refused while the
            // wrong-code message is counting (passwordWrongCount above 0) and until drawRoomTwo
            // has created passwordBuffer.
            if (keyCode == Canvas.KEY_NUM5 && passwordBuffer != null && passwordWrongCount == 0) {
                passwordBuffer.append(String.valueOf(selectedValue));
                ++passwordLength;
            }
        }
    }

    /**
     * In-game sound page, drawn over the whole screen while soundMenuOpen is set. The current
     * choice is white with an asterisk 12 px to its left, and the other is grey. Both labels take
     * their x from the width of the same string, so they line up in one column. soundEnabled is
     * read each frame, so a toggle shows on the next frame.
     */
    private void drawSoundSettings() {
        if (soundMenuOpen) {
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.setFont(font);
            bufferGraphics.setColor(100, 100, 255);
            bufferGraphics.drawString("声音设置", screenWidth/2-font.stringWidth("声音设置")/2, 8, 0);
            bufferGraphics.drawString("____________", screenWidth/2-font.stringWidth("____________")/2, 8+8, 0);
            
            if(MidiPlayer.soundEnabled) {
                // 打开声音
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 - 15, 0);
                bufferGraphics.drawString("*", (screenWidth - font.stringWidth("打开声音")) / 2 - 12, (screenHeight)/2 - 15 + 2, 0);
                // 关闭声音
                bufferGraphics.setColor(200, 200, 200);
                bufferGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 + 5, 0);
            } else {
                // 打开声音
                bufferGraphics.setColor(200, 200, 200);
                bufferGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 - 15, 0);

                // 关闭声音
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 + 5, 0);         
                bufferGraphics.drawString("*", (screenWidth - font.stringWidth("打开声音")) / 2 - 12, (screenHeight)/2 + 5 + 2, 0);
            }
        }
    }

    /**
     * In-game help overlay: a black screen, a red heading and four fixed white lines, each one
     * lineHeight plus a few pixels below the last. This text is fixed, unlike the title help page,
     * which wraps and scrolls.
     */
    private void drawHelpScreen() {
        if (helpOpen) {
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

            bufferGraphics.setFont(font);
            bufferGraphics.setColor(255, 0, 0);
            bufferGraphics.drawString("帮 助 信 息", (screenWidth-font.stringWidth("帮 助 信 息"))/2, 6, 0);

            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.drawString("提示:", 3, 16+2+lineHeight, 0);
            bufferGraphics.drawString("2/4/6/8方向键移动主角", 3, 16+8+2*lineHeight, 0);
            bufferGraphics.drawString("5键:轻攻击", 3, 16+10+3*lineHeight, 0);
            bufferGraphics.drawString("1键:重攻击", 3, 16+12+4*lineHeight, 0);
        }
    }

    /**
     * Releasing any key during play stops the hero on both axes, so letting go of up while holding
     * right also ends the walk. A walk becomes standing, facing the way it went: extraD 1 after
     * walking left and 0 after walking right. Attacks, knockback and stun keep running so their
     * animations finish; after a defeat nothing changes.
     */
    public void keyReleased(int keyCode) {
        if (!canPaint) {
            return;
        }
        switch (screenState) {
            case 2: // 游戏状态
                if (playerDefeated) {
                }
                else {
                    heroSprite.dy = 0;
                    heroSprite.dx = 0;
                    if(playerAction == 0) {
                        heroSprite.extraD = 1;
                        playerAction = 2;
                    }
                    if (playerAction == 1) {
                        heroSprite.extraD = 0;
                        playerAction = 2;
                    }
                    if(playerAction == 3) {
                    }
                    if(playerAction == -7) {
                        heroSprite.extraD = 0;
                        playerAction = 2;
                    }
                    if(playerAction == -8) {
                        heroSprite.extraD = 1;
                        playerAction = 2;
                    }
                }
            default:
        }
    }

    /**
     * Fixed-step loop: each pass raises tick, asks for a repaint, waits for paint to finish and
     * then sleeps the rest of an 80 ms slot. Example: a 30 ms frame sleeps 50 ms, and a 95 ms
     * frame sleeps 0, so slow frames slow the game instead of skipping. Because of
     * serviceRepaints, all game logic runs inside paint, one frame at a time.
     */
    public void run() {
        long prevTime = 0;
        long totalTime = 0; 
        while (running) {
            long currentTimeMillis = System.currentTimeMillis(); // 获取当前时间
            if (!paused) { // 如果没有暂停
                ++tick;
                repaint(); // 重绘
                serviceRepaints(); 
            }
            long currentTimeMillis2 = System.currentTimeMillis(); // 获取当前时间
            // 计算休眠时间，每帧约80毫秒
            try {
                Thread.sleep(80 - (currentTimeMillis2 - currentTimeMillis) > 0 ? 80 - (currentTimeMillis2 - currentTimeMillis) : 0);
            } catch (Exception exception) {
                exception.printStackTrace(); 
            }
        }
    }

    /**
     * Loads /name.png from the application's resources. On failure it prints a message and returns
     * null instead of throwing.
     */
    private Image loadImage(String name) {
        System.out.println("load image " + name +" !");
        try {
            return Image.createImage("/"+name+".png");
        } catch (Exception exception) {
            System.out.println("load image " + name +" error !");
            return null; // 返回null
        }     
    }

    /**
     * Two-part splash: frames 1–14 show the flash image centred on white, frames 15–29 show the
     * splash image, and frame 30 frees both and moves screenState from -1 to 0. At 80 ms per frame
     * each part lasts a little over a second. Both loads happen on the first frame.
     */
    private void drawSplashFlash(Graphics graphics) {
        if (null == splashImage) {
            splashImage = loadImage("sp");
        }
        if (null == flashImage) {
            flashImage = loadImage("flash");
        }
        ++splashFrames; // 帧数加一
        if (splashFrames < 15) { // 如果小于15帧
            graphics.setColor(255, 255, 255); // 设置颜色为白色
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(flashImage, (screenWidth - flashImage.getWidth()) / 2, (screenHeight - flashImage.getHeight()) / 2, 0);
        } else if (splashFrames < 30) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, 0);
        } else { 
            splashFrames = 0;
            splashImage = null; 
            flashImage = null; 
            // Incrementing takes -1 to 0, the logo screen; keyPressed takes the same step early
            // when a key is pressed.
            ++this.screenState; // 切换到下一个状态
        }
    }

    /**
     * Logo screen: the logo at the origin, the title art at (71, 10) and the prompt text. The art
     * and prompt blink together: tick / 6 % 2 is 0 for six frames and 1 for the next six, so each
     * shows for about half a second. It draws on bufferGraphics directly, which is the object
     * paint passes in. The title track is created and asked to play every frame.
     */
    private void drawLogoScreen(Graphics graphics) {
        bufferGraphics.setColor(0, 0, 0); // 设置背景颜色为黑色
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        if(logoImage == null) {
            logoImage = loadImage("LOGO");
        }
        bufferGraphics.drawImage(logoImage, 0, 0, 0);
        if(menuZiImage == null) {
            menuZiImage = loadImage("menuzi");
        }
        if(tick/6%2 == 0) {
            bufferGraphics.drawImage(menuZiImage, 71, 10, 0);
        }
        bufferGraphics.setColor(255, 255, 255); 
        bufferGraphics.setFont(font);
        if(tick/6%2 == 0) {
            bufferGraphics.drawString("按任意键继续", (screenWidth - font.stringWidth("按任意键进入")) / 2, screenHeight - lineHeight * 2, 0);
        }
        createMusic(4); 
        playMusic(4); 
    }

    /**
     * Title screen. On the list page it keeps the title track going and draws the five entries 20
     * px apart, from 40 px above the vertical centre to 40 px below it. The highlighted entry is
     * yellow with an asterisk 13 px to its left. Every entry takes its x from the width of one
     * label, so all five line up. Other pages hand the body to their own panel method.
     */
    private void drawMainMenu(Graphics graphics) {
        // 清空屏幕
        bufferGraphics.setColor(7, 11, 20);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        if(this.subMenuMode == 0) { // 0-主菜单, 1-音效设置, 2-游戏帮助, 3-关于信息
            createMusic(4); 
            playMusic(4); 
            switch(menuSelection) { // 0-开始游戏 1-音效设置 2-游戏帮助 3-关于信息 4-退出游戏
                case 0:
                    bufferGraphics.setColor(233, 236, 18); 
                    bufferGraphics.drawString("开 始 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-40, 0);
                    bufferGraphics.drawString("*", (screenWidth-font.stringWidth("游 戏 开 始"))/2-13, (screenHeight-font.getHeight())/2-40+2, 0);

                    bufferGraphics.setColor(255, 255, 255); 
                    bufferGraphics.drawString("音 效 设 置", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-20, 0);
                    bufferGraphics.drawString("游 戏 帮 助", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2, 0);
                    bufferGraphics.drawString("关 于 信 息", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+20, 0);
                    bufferGraphics.drawString("退 出 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+40, 0);
                    break;
                case 1:
                    bufferGraphics.setColor(255, 255, 255); 
                    bufferGraphics.drawString("开 始 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-40, 0);

                    bufferGraphics.setColor(233, 236, 18); 
                    bufferGraphics.drawString("音 效 设 置", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-20, 0);
                    bufferGraphics.drawString("*", (screenWidth-font.stringWidth("游 戏 开 始"))/2-13, (screenHeight-font.getHeight())/2-20+2, 0);

                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.drawString("游 戏 帮 助", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2, 0);
                    bufferGraphics.drawString("关 于 信 息", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+20, 0);
                    bufferGraphics.drawString("退 出 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+40, 0);
                    break;
                case 2:
                    bufferGraphics.setColor(255, 255, 255); 
                    bufferGraphics.drawString("开 始 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-40, 0);
                    bufferGraphics.drawString("音 效 设 置", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-20, 0);

                    bufferGraphics.setColor(233, 236, 18); 
                    bufferGraphics.drawString("游 戏 帮 助", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2, 0);
                    bufferGraphics.drawString("*", (screenWidth-font.stringWidth("游 戏 开 始"))/2-13, (screenHeight-font.getHeight())/2+3, 0);

                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.drawString("关 于 信 息", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+20, 0);
                    bufferGraphics.drawString("退 出 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+40, 0);
                    break;
                case 3: // 关于信息
                    bufferGraphics.setColor(255, 255, 255); 
                    bufferGraphics.drawString("开 始 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-40, 0);
                    bufferGraphics.drawString("音 效 设 置", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-20, 0);
                    bufferGraphics.drawString("游 戏 帮 助", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2, 0);
                    bufferGraphics.setColor(233, 236, 18); 
                    bufferGraphics.drawString("关 于 信 息", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+20, 0);
                    bufferGraphics.drawString("*", (screenWidth-font.stringWidth("游 戏 开 始"))/2-13, (screenHeight-font.getHeight())/2+20+2, 0);

                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.drawString("退 出 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+40, 0);
                    break;
                case 4:
                    bufferGraphics.setColor(255, 255, 255); 
                    bufferGraphics.drawString("开 始 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-40, 0);
                    bufferGraphics.drawString("音 效 设 置", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2-20, 0);
                    bufferGraphics.drawString("游 戏 帮 助", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2, 0);
                    bufferGraphics.drawString("关 于 信 息", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+20, 0);

                    bufferGraphics.setColor(233, 236, 18); 
                    bufferGraphics.drawString("退 出 游 戏", (screenWidth-font.stringWidth("游 戏 开 始"))/2, (screenHeight-font.getHeight())/2+40, 0);
                    bufferGraphics.drawString("*", (screenWidth-font.stringWidth("游 戏 开 始"))/2-13, (screenHeight-font.getHeight())/2+40+2, 0);
                default:
            }
        }
        else if (this.subMenuMode == 1){ // 音效设置
            drawSoundMenu();
        }
        else if (this.subMenuMode == 2) { // 显示帮助界面
            drawHelpPanel();  
        } 
        else if(this.subMenuMode == 3) { // 关于信息
            drawAboutPanel();      
        }
    }

    /**
     * Title help page. It builds the help text once, wrapped to screenWidth − 10 (166 px on a 176
     * screen), and keeps it in helpText until the page closes.
     */
    private void drawHelpPanel() {
        try {
            if (helpText == null) {
                
                String text = "[游戏名称]\n致命桃色诱惑\n";
                text = text + "[开发商]\n示例软件工作室\n";
                text = text + "[内容简介]\n黑社会组织猖獗，城市陷入恐慌与危机！玛丽的男朋友被黑社会组织绑架，警察也拿这个组织无可奈何，玛丽决定亲自去营救自己的男朋友。在这个游戏里你将帮助玛丽进入一坐邪恶大厦去拯救她的男朋友。不同关卡里你将要面对许多不同的敌人，努力闯关去吧...";
                text = text + "\n[操作说明]\n";
                text = text + "2键或上:向上移动\n";
                text = text + "8键或下:向下移动\n";
                text = text + "4键或左:向左移动\n";
                text = text + "6键或右:向右移动\n";
                text = text + "5键:轻攻击\n";
                text = text + "1键:重攻击\n";
                helpText = wrapText(text, screenWidth - 10, font); 
            }
        } catch (Exception exception) {
            exception.printStackTrace(); 
        }
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(100, 100, 255);
        bufferGraphics.drawString("帮助信息", screenWidth/2-font.stringWidth("帮助信息")/2, 8, 0);
        bufferGraphics.drawString("____________", screenWidth/2-font.stringWidth("____________")/2, 8+8, 0);
        // Eight rows are drawn from y 45, starting at textScroll. The clamped start is written
        // back, so presses past either end do not keep counting.
        textScroll = drawHelpText(helpText, 5, 45, textScroll, 8, font); 
    }

    /**
     * Title sound page, laid out like the in-game one.
     */
    private void drawSoundMenu() {
        bufferGraphics.setColor(0, 0, 0); 
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight); 
        bufferGraphics.setFont(font); 
        bufferGraphics.setColor(100, 100, 255);
        bufferGraphics.drawString("声音设置", screenWidth/2-font.stringWidth("声音设置")/2, 8, 0);
        bufferGraphics.drawString("____________", screenWidth/2-font.stringWidth("____________")/2, 8+8, 0);
        
            if(MidiPlayer.soundEnabled) {
                // 打开声音
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 - 15, 0);
                bufferGraphics.drawString("*", (screenWidth - font.stringWidth("打开声音")) / 2 - 12, (screenHeight)/2 - 15 + 2, 0);
                // 关闭声音
                bufferGraphics.setColor(200, 200, 200);
                bufferGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 + 5, 0);
            } else {
                // 打开声音
                bufferGraphics.setColor(200, 200, 200);
                bufferGraphics.drawString("打开声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 - 15, 0);

                // 关闭声音
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, (screenHeight)/2 + 5, 0);         
                bufferGraphics.drawString("*", (screenWidth - font.stringWidth("打开声音")) / 2 - 12, (screenHeight)/2 + 5 + 2, 0);
                // While sound is off the title track is closed here on every frame;
                // releaseMusicIfMuted does nothing once the field is null. The list page creates
                // the track again when sound is on.
                releaseMusicIfMuted(4);
            }
    }

    /**
     * About page: like the help page, it builds its text once into helpText and shows up to seven
     * rows from y 38, clamped by drawAboutText.
     */
    private void drawAboutPanel() {
        try {
            if (helpText == null) {
                String text = "示例软件工作室制作发行\n";
                text = text + "客服电话: 000-00000000\n";
                text = text + "客服邮箱: help@studio.example\n";
                helpText = wrapText(text, screenWidth - 10, font); 
            }
        } catch (Exception exception) {
            exception.printStackTrace(); 
        }
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(100, 100, 255);
        bufferGraphics.drawString("关于信息", screenWidth/2-font.stringWidth("关于信息")/2, 8, 0);
        bufferGraphics.drawString("____________", screenWidth/2-font.stringWidth("____________")/2, 8+8, 0);
        textScroll = drawAboutText(helpText, 5, 30+8, textScroll, 6+1, font); 
    }

    /**
     * Draws at most maxLines rows, starting at scroll clamped to the range 0 to length − 4, with a
     * row pitch of font height plus 2. Example: 20 wrapped lines give a last start of 16, so the
     * final view shows rows 16–19. It returns the clamped start for the caller to store.
     */
    private int drawHelpText(String[] lines, int x, int y, int scroll, int maxLines, Font textFont) {
        int top = scroll;
        int spacing = 2; // 行间距
        bufferGraphics.setFont(textFont);
        if (top <= 0) {
            top = 0;
        }
        if (top >= lines.length - 1 - 3) {
            top = lines.length - 1 - 3;
        }
        bufferGraphics.setColor(255, 255, 255); // 设置文本颜色为白色
        for (int line = 0; line < maxLines && line + top < lines.length; ++line) {
            bufferGraphics.drawString(lines[line + top], x, y + line * (font.getHeight() + spacing), 0);
        }
        return top; 
    }

    /**
     * Same as drawHelpText, but the upper limit is length − 3. With five lines the start can reach
     * 2, showing rows 2–4; with three lines it stays at 0.
     */
    private int drawAboutText(String[] lines, int x, int y, int scroll, int maxLines, Font textFont) {
        int top = scroll; 
        int spacing = 2; // 行间距
        bufferGraphics.setFont(textFont);
        if (top <= 0) {
            top = 0;
        }
        if (top >= lines.length - 1 - 2) {
            top = lines.length - 1 - 2;
        }
        bufferGraphics.setColor(255, 255, 255); // 设置文本颜色为白色
        for (int line = 0; line < maxLines && line + top < lines.length; ++line) {
            bufferGraphics.drawString(lines[line + top], x, y + line * (font.getHeight() + spacing), 0);
        }
        return top; 
    }

    /**
     * When a game starts, frees the title images and wrapped text and closes the title track.
     * drawLogoScreen and drawMainMenu load them again on the return.
     */
    public void resetTitle() {
        helpText = null;
        logoImage = null;
        menuZiImage = null;
        menuImage = null;
        releaseMusic(4);               
        System.gc();
    }

    /**
     * Draws the in-game quit panel sliding up from the bottom. The background, the highlight and
     * the text image all sit 107 − quitSlideOffset px below their resting place, so they move
     * together.
     */
    private void drawQuitMenu() {
        if (quitImage == null) {
            quitImage = loadImage("quit");
        }
        if (quitBackImage == null) {
            quitBackImage = loadImage("quitback");
        }
        if (quitChangeImage == null) {
            quitChangeImage = loadImage("quitchange");
        }
        if (quitSlideOffset < 107) {
            quitSlideOffset += 10;
        }
        bufferGraphics.drawImage(quitBackImage, 0, screenHeight - quitBackImage.getHeight() + 107 - quitSlideOffset, 0);
        // The highlight moves 30 px per row: quitIndex * 28 + (quitIndex − 1) * 2 gives −2, 28, 58
        // and 88 for rows 0–3.
        bufferGraphics.drawImage(quitChangeImage, 0, screenHeight - quitImage.getHeight() - 6 - 3 + quitIndex * 28 + (quitIndex - 1) * 2 + 107 - quitSlideOffset, 0);
        bufferGraphics.drawImage(quitImage, 2, screenHeight - quitImage.getHeight() - 6 + 107 - quitSlideOffset, 0);
    }

    /**
     * Draws two coloured bands on black that move toward each other by 12 px for each scrollOffset
     * step. The top band starts scrollRows px above the screen, and once it would pass y 0 it is
     * held there and scrollRunning is cleared. Example on a 220 screen: scrollRows is 208, the
     * loops run 109 rows of 2 px, and at offset 0 the top band is drawn from y 10 and the bottom
     * band from y 199.
     */
    protected void drawBackgroundStripes() {
        // 背景各种色块
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        
        int topY = -1 * scrollRows + scrollOffset * 12;
        if(topY > 0) {
            topY = 0;
            scrollRunning = false;
        }
        for(int row = 0; row < scrollRows + 10; row+=2) {
            bufferGraphics.setColor(0, 0, 0); 
            bufferGraphics.drawRect(0, topY, scrollWidth, 2);
            topY += 2;
        }
        bufferGraphics.setColor(0, 0, 0); 
        bufferGraphics.drawRect(0, topY, scrollWidth, 2);
        bufferGraphics.setColor(255, 73, 0);  
        bufferGraphics.drawRect(0, topY+2, scrollWidth, 2);
        bufferGraphics.setColor(255, 146, 0); 
        bufferGraphics.drawRect(0, topY+2, scrollWidth, 2);
        bufferGraphics.setColor(255, 255, 85);  
        bufferGraphics.drawRect(0, topY+4, scrollWidth, 2);
        
        // The bottom band starts at twice scrollRows less 12 px per step, plus 1 when scrollRows
        // is even, and never below scrollRows + 1. The loop below only subtracts 2 px per row.
        int bottomY = scrollRows * 2 - scrollOffset * 12;
        if(scrollRows%2 == 0) {
            bottomY++;
        }
        if(bottomY < scrollRows) {
            bottomY = scrollRows+1;
        }
        for(int row = 0; row < scrollRows + 10; row+=2) {
            bottomY -= 2;
        }
         
        bufferGraphics.setColor(0, 0, 0); 
        bufferGraphics.drawRect(0, bottomY+2, scrollWidth, 2);
        bufferGraphics.setColor(255, 73, 0); 
        bufferGraphics.drawRect(0, bottomY, scrollWidth, 2);
        bufferGraphics.setColor(255, 146, 0); 
        bufferGraphics.drawRect(0, bottomY+2, scrollWidth, 2);
        bufferGraphics.setColor(255, 255, 85);
        bufferGraphics.drawRect(0, bottomY+2, scrollWidth, 2);
    }

    /**
     * Draws the width × height region at (srcX, srcY) of image at (x, y) by clipping to the target
     * rectangle and offsetting the whole image. Example: srcX 30 and x 10 put the image at −20, so
     * its column 30 lands on x 10. The clip put back starts at (0, 0) with the old width and
     * height.
     */
    public void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, clipWidth, clipHeight);
    }


    /**
     * Stage one room: a back wall image at y 40 and the floorImage strip along the bottom, then
     * four 61-px wall panels, six 40-px floor tiles and a pot, all of which scroll by scrollSpeed
     * and wrap. The tiles are built once and kept in sprites until the stage changes.
     */
    private void drawRoomOne() {
        if(roomImage == null) {
            roomImage = loadImage("room1");
        }
        if(backImage == null) {
            backImage = loadImage("back");
        }
        if(floorImage == null) {
            floorImage = loadImage("rentou");
        }
        bufferGraphics.drawImage(backImage,0,40,0);
        bufferGraphics.drawImage(floorImage, 0, screenHeight-floorImage.getHeight(), 0);
        try {
            if(potSprite == null) {
                potSprite = new Sprite(loadImage("pot0"), 2);
                // Each frameRects row is a source rectangle in the sheet: x, y, width, height. The
                // pot shows frame 1, the 45-px piece starting at x 60.
                potSprite.frameRects[0][0] = 0;
                potSprite.frameRects[0][1] = 0;
                potSprite.frameRects[0][2] = 60;
                potSprite.frameRects[0][3] = 59;
                potSprite.frameRects[1][0] = 60;
                potSprite.frameRects[1][1] = 0;
                potSprite.frameRects[1][2] = 45;
                potSprite.frameRects[1][3] = 59;
                potSprite.frame = 1;
                potSprite.x = screenWidth-50;
                potSprite.y = 78;
            }
            if(sprites == null) {
                sprites = new Sprite[10];
                sprites[0] = new Sprite(roomImage, 2);
                sprites[0].frameRects[0][0] = 0;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 61;
                sprites[0].frameRects[0][3] = 97;
                sprites[0].x = 0;
                sprites[0].y = 40;

                sprites[1] = new Sprite(roomImage, 2);
                sprites[1].frameRects[0][0] = 0;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 61;
                sprites[1].frameRects[0][3] = 97;
                sprites[1].x = 61;
                sprites[1].y = 40;

                sprites[2] = new Sprite(roomImage, 2);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 61;
                sprites[2].frameRects[0][3] = 97;
                sprites[2].x = 122;
                sprites[2].y = 40;

                sprites[3] = new Sprite(roomImage, 2);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 0;
                sprites[3].frameRects[0][2] = 61;
                sprites[3].frameRects[0][3] = 97;
                sprites[3].x = 183;
                sprites[3].y = 40;

                sprites[4] = new Sprite(roomImage, 2);
                sprites[4].frameRects[0][0] = 0;
                sprites[4].frameRects[0][1] = 98;
                sprites[4].frameRects[0][2] = 40;
                sprites[4].frameRects[0][3] = 32;
                sprites[4].x = 0;
                sprites[4].y = 137;

                sprites[5] = new Sprite(roomImage, 2);
                sprites[5].frameRects[0][0] = 0;
                sprites[5].frameRects[0][1] = 98;
                sprites[5].frameRects[0][2] = 40;
                sprites[5].frameRects[0][3] = 32;
                sprites[5].x = 40;
                sprites[5].y = 137;
                
                sprites[6] = new Sprite(roomImage, 2);
                sprites[6].frameRects[0][0] = 0;
                sprites[6].frameRects[0][1] = 98;
                sprites[6].frameRects[0][2] = 40;
                sprites[6].frameRects[0][3] = 32;
                sprites[6].x = 80;
                sprites[6].y = 137;
                
                sprites[7] = new Sprite(roomImage, 2);
                sprites[7].frameRects[0][0] = 0;
                sprites[7].frameRects[0][1] = 98;
                sprites[7].frameRects[0][2] = 40;
                sprites[7].frameRects[0][3] = 32;
                sprites[7].x = 120;
                sprites[7].y = 137;
                
                sprites[8] = new Sprite(roomImage, 2);
                sprites[8].frameRects[0][0] = 0;
                sprites[8].frameRects[0][1] = 98;
                sprites[8].frameRects[0][2] = 40;
                sprites[8].frameRects[0][3] = 32;
                sprites[8].x = 160;
                sprites[8].y = 137;
                
                sprites[9] = new Sprite(roomImage, 2);
                sprites[9].frameRects[0][0] = 0;
                sprites[9].frameRects[0][1] = 98;
                sprites[9].frameRects[0][2] = 40;
                sprites[9].frameRects[0][3] = 32;
                sprites[9].x = 200;
                sprites[9].y = 137;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if(sprites!= null) {
            for(int index = 0; index < sprites.length; index++) {
                // Each tile is tested for having fully left the left edge before it moves. Wall
                // panels wrap to screenWidth + 7.
                if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                    if(index < 4) {
                        sprites[index].x = screenWidth + 7;
                    } else {
                        // Six 40-px floor tiles span 0–240. When the first reaches −40 the last is
                        // at 160, so placing it at 5 × 40 = 200 joins the row without a gap.
                        sprites[index].x = 5*sprites[index].frameRects[0][2];
                    }                        
                }
                sprites[index].x += scrollSpeed;
                sprites[index].paint(bufferGraphics);
            }
        }
        if(potSprite != null) {
            // The pot wraps on the width of its current frame (45 px) to 5 px past the right edge,
            // so it comes back after 226 px of scrolling on a 176 screen.
            if(potSprite.x <= -potSprite.frameRects[potSprite.frame][2]) {
                potSprite.x = screenWidth+5;
            }
            potSprite.x += scrollSpeed;
            potSprite.paint(bufferGraphics);
        } 
    }
    
    /**
     * Stage two room: six wall tiles, three background figures, a pot and the lift, which starts
     * two screen widths away. It also owns the lift keypad: while stageProgress[1][1] is -1 it
     * creates the entry buffer and keypad image, checks a four-press entry and shows the result.
     */
    private void drawRoomTwo() {
        if(roomImage == null) {
            roomImage = loadImage("room2");
        }
        if(backImage == null) {
        }
        try {
            if(potSprite == null) {
                potSprite = new Sprite(loadImage("pot1"), 2);
                potSprite.frameRects[0][0] = 0;
                potSprite.frameRects[0][1] = 0;
                potSprite.frameRects[0][2] = 49;
                potSprite.frameRects[0][3] = 46;
                potSprite.frameRects[1][0] = 50;
                potSprite.frameRects[1][1] = 0;
                potSprite.frameRects[1][2] = 36;
                potSprite.frameRects[1][3] = 46;
                potSprite.frame = 1;
                potSprite.x = screenWidth+50;
                potSprite.y = 93;
            }
            if(liftSprite == null) {
                liftSprite = new Sprite(loadImage("dianti"), 3);
                liftSprite.x = screenWidth*2;
                liftSprite.y = 54;
                liftSprite.frame = 0;
            }
            if(backrenImage == null) {
                backrenImage = loadImage("backren");
            }
            if(backrenSprites == null) {
                backrenSprites = new Sprite[3];
                backrenSprites[0] = new Sprite(backrenImage, 5);
                backrenSprites[0].frameRects[0][0] = 36;
                backrenSprites[0].frameRects[0][1] = 0;
                backrenSprites[0].frameRects[0][2] = 26;
                backrenSprites[0].frameRects[0][3] = 53;
                backrenSprites[0].x = 0;
                backrenSprites[0].y = 87;
                
                backrenSprites[1] = new Sprite(backrenImage, 5);
                backrenSprites[1].frameRects[0][0] = 62;
                backrenSprites[1].frameRects[0][1] = 0;
                backrenSprites[1].frameRects[0][2] = 28;
                backrenSprites[1].frameRects[0][3] = 53;
                backrenSprites[1].x = 60;
                backrenSprites[1].y = 87;
                
                backrenSprites[2] = new Sprite(backrenImage, 5);
                backrenSprites[2].frameRects[0][0] = 90;
                backrenSprites[2].frameRects[0][1] = 0;
                backrenSprites[2].frameRects[0][2] = 50;
                backrenSprites[2].frameRects[0][3] = 53;
                backrenSprites[2].x = 160;
                backrenSprites[2].y = 87;
            }

            if(stageProgress[1][1] == -1) {
                if(passwordBuffer == null) {
                    passwordBuffer = new StringBuffer("");
                }
                if(openImage == null) {
                    openImage = loadImage("open");
                }
                if(passwordImage == null) {
                }
            }            
            if(sprites == null) {
                sprites = new Sprite[6]; //背墙
                sprites[0] = new Sprite(roomImage, 1);
                sprites[0].x = 0;
                sprites[0].y = 38;
                
                sprites[1] = new Sprite(roomImage, 1);
                sprites[1].x = 36;
                sprites[1].y = 38;
                
                sprites[2] = new Sprite(roomImage, 1);
                sprites[2].x = 72;
                sprites[2].y = 38;
                
                sprites[3] = new Sprite(roomImage, 1);
                sprites[3].x = 108;
                sprites[3].y = 38;
                
                sprites[4] = new Sprite(roomImage, 1);
                sprites[4].x = 144;
                sprites[4].y = 38;
                
                sprites[5] = new Sprite(roomImage, 1);
                sprites[5].x = 180;
                sprites[5].y = 38;
            }
            
            if(sprites != null) {
                for(int index = 0; index < sprites.length; index++) {
                    if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                        if(index < 5) {
                            sprites[index].x = 5*sprites[index].frameRects[0][2];
                        } else {
                            sprites[index].x = 5*sprites[index].frameRects[0][2];
                        }                        
                    } 
                    sprites[index].x += scrollSpeed;
                    sprites[index].paint(bufferGraphics);
                }
            }
            if(backrenSprites != null) {
                for(int index = 0; index < backrenSprites.length; index++) {
                    // Background figures wrap to one and a half screen widths, 264 px on a 176
                    // screen.
                    if(backrenSprites[index].x <= -backrenSprites[index].frameRects[0][2]) {
                        backrenSprites[index].x = (screenWidth/2)*3;
                    }
                    backrenSprites[index].x += scrollSpeed;
                    backrenSprites[index].paint(bufferGraphics);
                }
            }
            if(potSprite != null) {
                // This pot is hidden once it is past the left edge, but it keeps moving and never
                // wraps, so it passes only once.
                if(potSprite.x <= -potSprite.frameRects[potSprite.frame][2]) {
                    potSprite.visible = false;
                }
                potSprite.x += scrollSpeed;
                potSprite.paint(bufferGraphics);
            }
            if(liftSprite != null) {
                if(liftSprite.x <= -liftSprite.frameRects[liftSprite.frame][2]) {
                    liftSprite.x = screenWidth+2;
                }
                liftSprite.x += scrollSpeed;
                liftSprite.paint(bufferGraphics);
            }

            // After four presses, a matching entry sets step -2, and dropping openImage removes
            // the keypad from drawScene. A wrong entry shows the retry message for 20 frames,
            // counted by passwordWrongCount, and key 5 is refused meanwhile. On the frame after
            // that, entry restarts at value 1, and a new buffer is created on the next frame.
            if(stageProgress[1][1] == -1 && passwordLength == 4) {
                if(passwordBuffer.toString().equals("1231")) {
                    stageProgress[1][1] = -2;
                    passwordImage =null;
                    openImage = null;
                } else {
                    if(passwordWrongCount >= 20) {
                        passwordLength = 0;
                        selectedRow = 0;
                        selectedColumn = 0;
                        selectedValue = 1;
                        passwordBuffer = null;
                        passwordWrongCount = 0;
                        return;
                    }            
                    ++passwordWrongCount;
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.setFont(font);
                    bufferGraphics.drawString("密码错，重来", (screenWidth - font.stringWidth("密码错，从来"))/2, screenHeight-30, 0);
                }
            }

            // Success message: passwordLength was left at 4 by the entry and now counts frames up
            // to 30, so the message shows for 26 frames.
            if(stageProgress[1][1] == -2 && passwordLength < 30) {
                ++passwordLength;
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.setFont(font);
                bufferGraphics.drawString("密码正确", (screenWidth - font.stringWidth("密码正确"))/2, screenHeight/2, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stage three room: the back wall image, a desk centred in the first screen, a background
     * figure beside it, and two rows of wall tiles (eleven 18-px pieces at y 127 and fourteen
     * 14-px pieces at y 102). The desk wraps to 10 px past the right edge, and the figure wraps to
     * one desk width further.
     */
    private void drawRoomThree() {
        if(roomImage == null) {
            roomImage = loadImage("room3");
        }
        if(backImage == null) {
            backImage = loadImage("back");
        }
        bufferGraphics.drawImage(backImage,0,40,0);
        try {
            if(deskSprite == null) {
                deskSprite = new Sprite(loadImage("desk"), 1);
                deskSprite.x = (screenWidth - deskSprite.frameRects[0][2])/2;
                deskSprite.y = 112;
            }
            if(crowdSprite == null) {
                crowdSprite = new Sprite(loadImage("backren"), 4);
                crowdSprite.frameRects[0][0] = 0;
                crowdSprite.frameRects[0][1] = 0;
                crowdSprite.frameRects[0][2] = 36;
                crowdSprite.frameRects[0][3] = 53;
                crowdSprite.frameRects[1][0] = 36;
                crowdSprite.frameRects[1][1] = 0;
                crowdSprite.frameRects[1][2] = 26;
                crowdSprite.frameRects[1][3] = 53;
                crowdSprite.frameRects[2][0] = 90;
                crowdSprite.frameRects[2][1] = 0;
                crowdSprite.frameRects[2][2] = 18;
                crowdSprite.frameRects[2][3] = 53;
                crowdSprite.frameRects[3][0] = 140;
                crowdSprite.frameRects[3][1] = 0;
                crowdSprite.frameRects[3][2] = 23;
                crowdSprite.frameRects[3][3] = 53;
                crowdSprite.frame = 2;
                crowdSprite.x = (screenWidth - deskSprite.frameRects[0][2])/2 + deskSprite.frameRects[0][2] + 20;
                crowdSprite.y = 80;
            }
            if(sprites == null) {
                sprites = new Sprite[25];
                sprites[0] = new Sprite(roomImage, 2);
                sprites[0].frameRects[0][0] = 0;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 18;
                sprites[0].frameRects[0][3] = 43;
                sprites[0].x = 0;
                sprites[0].y = 127;
                
                sprites[1] = new Sprite(roomImage, 2);
                sprites[1].frameRects[0][0] = 0;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 18;
                sprites[1].frameRects[0][3] = 43;
                sprites[1].x = 18;
                sprites[1].y = 127;
                
                sprites[2] = new Sprite(roomImage, 2);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 18;
                sprites[2].frameRects[0][3] = 43;
                sprites[2].x = 36;
                sprites[2].y = 127;
                
                sprites[3] = new Sprite(roomImage, 2);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 0;
                sprites[3].frameRects[0][2] = 18;
                sprites[3].frameRects[0][3] = 43;
                sprites[3].x = 54;
                sprites[3].y = 127;
                
                sprites[4] = new Sprite(roomImage, 2);
                sprites[4].frameRects[0][0] = 0;
                sprites[4].frameRects[0][1] = 0;
                sprites[4].frameRects[0][2] = 18;
                sprites[4].frameRects[0][3] = 43;
                sprites[4].x = 72;
                sprites[4].y = 127;
                
                sprites[5] = new Sprite(roomImage, 2);
                sprites[5].frameRects[0][0] = 0;
                sprites[5].frameRects[0][1] = 0;
                sprites[5].frameRects[0][2] = 18;
                sprites[5].frameRects[0][3] = 43;
                sprites[5].x = 90;
                sprites[5].y = 127;
                
                sprites[6] = new Sprite(roomImage, 2);
                sprites[6].frameRects[0][0] = 0;
                sprites[6].frameRects[0][1] = 0;
                sprites[6].frameRects[0][2] = 18;
                sprites[6].frameRects[0][3] = 43;
                sprites[6].x = 108;
                sprites[6].y = 127;
                
                sprites[7] = new Sprite(roomImage, 2);
                sprites[7].frameRects[0][0] = 0;
                sprites[7].frameRects[0][1] = 0;
                sprites[7].frameRects[0][2] = 18;
                sprites[7].frameRects[0][3] = 43;
                sprites[7].x = 126;
                sprites[7].y = 127;
                
                sprites[8] = new Sprite(roomImage, 2);
                sprites[8].frameRects[0][0] = 0;
                sprites[8].frameRects[0][1] = 0;
                sprites[8].frameRects[0][2] = 18;
                sprites[8].frameRects[0][3] = 43;
                sprites[8].x = 144;
                sprites[8].y = 127;
                
                sprites[9] = new Sprite(roomImage, 2);
                sprites[9].frameRects[0][0] = 0;
                sprites[9].frameRects[0][1] = 0;
                sprites[9].frameRects[0][2] = 18;
                sprites[9].frameRects[0][3] = 43;
                sprites[9].x = 162;
                sprites[9].y = 127;
                
                sprites[10] = new Sprite(roomImage, 2);
                sprites[10].frameRects[0][0] = 0;
                sprites[10].frameRects[0][1] = 0;
                sprites[10].frameRects[0][2] = 18;
                sprites[10].frameRects[0][3] = 43;
                sprites[10].x = 180;
                sprites[10].y = 127;
                
                sprites[11] = new Sprite(roomImage, 2);
                sprites[11].frameRects[0][0] = 0;
                sprites[11].frameRects[0][1] = 44;
                sprites[11].frameRects[0][2] = 14;
                sprites[11].frameRects[0][3] = 26;
                sprites[11].x = 0;
                sprites[11].y = 102;
                
                sprites[12] = new Sprite(roomImage, 2);
                sprites[12].frameRects[0][0] = 0;
                sprites[12].frameRects[0][1] = 44;
                sprites[12].frameRects[0][2] = 14;
                sprites[12].frameRects[0][3] = 26;
                sprites[12].x = 14;
                sprites[12].y = 102;
                
                sprites[13] = new Sprite(roomImage, 2);
                sprites[13].frameRects[0][0] = 0;
                sprites[13].frameRects[0][1] = 44;
                sprites[13].frameRects[0][2] = 14;
                sprites[13].frameRects[0][3] = 26;
                sprites[13].x = 28;
                sprites[13].y = 102;
                
                sprites[14] = new Sprite(roomImage, 2);
                sprites[14].frameRects[0][0] = 0;
                sprites[14].frameRects[0][1] = 44;
                sprites[14].frameRects[0][2] = 14;
                sprites[14].frameRects[0][3] = 26;
                sprites[14].x = 42;
                sprites[14].y = 102;
                
                sprites[15] = new Sprite(roomImage, 2);
                sprites[15].frameRects[0][0] = 0;
                sprites[15].frameRects[0][1] = 44;
                sprites[15].frameRects[0][2] = 14;
                sprites[15].frameRects[0][3] = 26;
                sprites[15].x = 56;
                sprites[15].y = 102;
                
                sprites[16] = new Sprite(roomImage, 2);
                sprites[16].frameRects[0][0] = 0;
                sprites[16].frameRects[0][1] = 44;
                sprites[16].frameRects[0][2] = 14;
                sprites[16].frameRects[0][3] = 26;
                sprites[16].x = 70;
                sprites[16].y = 102;
                
                sprites[17] = new Sprite(roomImage, 2);
                sprites[17].frameRects[0][0] = 0;
                sprites[17].frameRects[0][1] = 44;
                sprites[17].frameRects[0][2] = 14;
                sprites[17].frameRects[0][3] = 26;
                sprites[17].x = 84;
                sprites[17].y = 102;
                
                sprites[18] = new Sprite(roomImage, 2);
                sprites[18].frameRects[0][0] = 0;
                sprites[18].frameRects[0][1] = 44;
                sprites[18].frameRects[0][2] = 14;
                sprites[18].frameRects[0][3] = 26;
                sprites[18].x = 98;
                sprites[18].y = 102;
                
                sprites[19] = new Sprite(roomImage, 2);
                sprites[19].frameRects[0][0] = 0;
                sprites[19].frameRects[0][1] = 44;
                sprites[19].frameRects[0][2] = 14;
                sprites[19].frameRects[0][3] = 26;
                sprites[19].x = 112;
                sprites[19].y = 102;
                
                sprites[20] = new Sprite(roomImage, 2);
                sprites[20].frameRects[0][0] = 0;
                sprites[20].frameRects[0][1] = 44;
                sprites[20].frameRects[0][2] = 14;
                sprites[20].frameRects[0][3] = 26;
                sprites[20].x = 126;
                sprites[20].y = 102;
                
                sprites[21] = new Sprite(roomImage, 2);
                sprites[21].frameRects[0][0] = 0;
                sprites[21].frameRects[0][1] = 44;
                sprites[21].frameRects[0][2] = 14;
                sprites[21].frameRects[0][3] = 26;
                sprites[21].x = 140;
                sprites[21].y = 102;
                
                sprites[22] = new Sprite(roomImage, 2);
                sprites[22].frameRects[0][0] = 0;
                sprites[22].frameRects[0][1] = 44;
                sprites[22].frameRects[0][2] = 14;
                sprites[22].frameRects[0][3] = 26;
                sprites[22].x = 154;
                sprites[22].y = 102;
                
                sprites[23] = new Sprite(roomImage, 2);
                sprites[23].frameRects[0][0] = 0;
                sprites[23].frameRects[0][1] = 44;
                sprites[23].frameRects[0][2] = 14;
                sprites[23].frameRects[0][3] = 26;
                sprites[23].x = 168;
                sprites[23].y = 102;
                
                sprites[24] = new Sprite(roomImage, 2);
                sprites[24].frameRects[0][0] = 0;
                sprites[24].frameRects[0][1] = 44;
                sprites[24].frameRects[0][2] = 14;
                sprites[24].frameRects[0][3] = 26;
                sprites[24].x = 182;
                sprites[24].y = 102;
            }
            if(sprites != null) {
                for(int index = 0; index < sprites.length; index++) {
                    if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                        // Each row wraps to its own end. Eleven 18-px tiles span 198 px, so when
                        // the first reaches −18 the last is at 162, and 10 × 18 = 180 puts the
                        // first right after it. Fourteen 14-px tiles use 13 × 14 = 182 in the same
                        // way.
                        if(index < 11) {
                            sprites[index].x = 10*sprites[index].frameRects[0][2];
                        } else {
                            sprites[index].x = 13*sprites[index].frameRects[0][2];
                        } 
                    }
                    sprites[index].x += scrollSpeed;
                    sprites[index].paint(bufferGraphics);
                }
            }
            if(deskSprite != null) {
                if(deskSprite.x <= -deskSprite.frameRects[0][2]) {
                    deskSprite.x = screenWidth+10;
                }
                deskSprite.x += scrollSpeed;
                deskSprite.paint(bufferGraphics);
            }
            if(crowdSprite != null) {
                if(crowdSprite.x <= -crowdSprite.frameRects[crowdSprite.frame][2]) {
                    // Each time the figure wraps, tick % 4 picks one of its four frames.
                    crowdSprite.frame = tick%4;
                    crowdSprite.x = screenWidth+deskSprite.frameRects[0][2]+10;
                }
                crowdSprite.x += scrollSpeed;
                crowdSprite.paint(bufferGraphics);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stage four room: three 91-px ceiling strips, eleven 18-px pillars, two single pieces, five
     * floor tiles from a second image, three background figures and a door. The door starts at
     * three and a half screen widths less 31 (585 px on a 176 screen) and never wraps, so it
     * scrolls into view once, after enough pushing.
     */
    private void drawRoomFour() {
        if(roomImage == null) {
            roomImage = loadImage("room4");
        }
        if(room4FloorImage == null) {
            room4FloorImage = loadImage("room4floor");
        }
        try {
            if(sprites == null) {
                sprites = new Sprite[21];
                sprites[0] = new Sprite(roomImage, 5);
                sprites[0].frameRects[0][0] = 0;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 91;
                sprites[0].frameRects[0][3] = 9;
                sprites[0].x = 0;
                sprites[0].y = 40;
                
                sprites[1] = new Sprite(roomImage, 5);
                sprites[1].frameRects[0][0] = 0;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 91;
                sprites[1].frameRects[0][3] = 9;
                sprites[1].x = 91;
                sprites[1].y = 40;
                
                sprites[2] = new Sprite(roomImage, 5);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 91;
                sprites[2].frameRects[0][3] = 9;
                sprites[2].x = 182;
                sprites[2].y = 40;
                
                sprites[3] = new Sprite(roomImage, 5);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 10;
                sprites[3].frameRects[0][2] = 18;
                sprites[3].frameRects[0][3] = 84;
                sprites[3].x = 0;
                sprites[3].y = 49;
                
                sprites[4] = new Sprite(roomImage, 5);
                sprites[4].frameRects[0][0] = 0;
                sprites[4].frameRects[0][1] = 10;
                sprites[4].frameRects[0][2] = 18;
                sprites[4].frameRects[0][3] = 84;
                sprites[4].x = 18;
                sprites[4].y = 49;
                
                sprites[5] = new Sprite(roomImage, 5);
                sprites[5].frameRects[0][0] = 0;
                sprites[5].frameRects[0][1] = 10;
                sprites[5].frameRects[0][2] = 18;
                sprites[5].frameRects[0][3] = 84;
                sprites[5].x = 36;
                sprites[5].y = 49;
                
                sprites[6] = new Sprite(roomImage, 5);
                sprites[6].frameRects[0][0] = 0;
                sprites[6].frameRects[0][1] = 10;
                sprites[6].frameRects[0][2] = 18;
                sprites[6].frameRects[0][3] = 84;
                sprites[6].x = 54;
                sprites[6].y = 49;
                
                sprites[7] = new Sprite(roomImage, 5);
                sprites[7].frameRects[0][0] = 0;
                sprites[7].frameRects[0][1] = 10;
                sprites[7].frameRects[0][2] = 18;
                sprites[7].frameRects[0][3] = 84;
                sprites[7].x = 72;
                sprites[7].y = 49;
                
                sprites[8] = new Sprite(roomImage, 5);
                sprites[8].frameRects[0][0] = 0;
                sprites[8].frameRects[0][1] = 10;
                sprites[8].frameRects[0][2] = 18;
                sprites[8].frameRects[0][3] = 84;
                sprites[8].x = 90;
                sprites[8].y = 49;
                
                sprites[9] = new Sprite(roomImage, 5);
                sprites[9].frameRects[0][0] = 0;
                sprites[9].frameRects[0][1] = 10;
                sprites[9].frameRects[0][2] = 18;
                sprites[9].frameRects[0][3] = 84;
                sprites[9].x = 108;
                sprites[9].y = 49;
                
                sprites[10] = new Sprite(roomImage, 5);
                sprites[10].frameRects[0][0] = 0;
                sprites[10].frameRects[0][1] = 10;
                sprites[10].frameRects[0][2] = 18;
                sprites[10].frameRects[0][3] = 84;
                sprites[10].x = 126;
                sprites[10].y = 49;
                
                sprites[11] = new Sprite(roomImage, 5);
                sprites[11].frameRects[0][0] = 0;
                sprites[11].frameRects[0][1] = 10;
                sprites[11].frameRects[0][2] = 18;
                sprites[11].frameRects[0][3] = 84;
                sprites[11].x = 144;
                sprites[11].y = 49;
                
                sprites[12] = new Sprite(roomImage, 5);
                sprites[12].frameRects[0][0] = 0;
                sprites[12].frameRects[0][1] = 10;
                sprites[12].frameRects[0][2] = 18;
                sprites[12].frameRects[0][3] = 84;
                sprites[12].x = 162;
                sprites[12].y = 49;
                
                sprites[13] = new Sprite(roomImage, 5);
                sprites[13].frameRects[0][0] = 0;
                sprites[13].frameRects[0][1] = 10;
                sprites[13].frameRects[0][2] = 18;
                sprites[13].frameRects[0][3] = 84;
                sprites[13].x = 180;
                sprites[13].y = 49;
                
                sprites[14] = new Sprite(roomImage, 5);
                sprites[14].frameRects[0][0] = 19;
                sprites[14].frameRects[0][1] = 10;
                sprites[14].frameRects[0][2] = 39;
                sprites[14].frameRects[0][3] = 84;
                sprites[14].x = 80;
                sprites[14].y = 49;

                sprites[15] = new Sprite(roomImage, 5);
                sprites[15].frameRects[0][0] = 60;
                sprites[15].frameRects[0][1] = 10;
                sprites[15].frameRects[0][2] = 44;
                sprites[15].frameRects[0][3] = 44;
                sprites[15].x = screenWidth;
                sprites[15].y = 59;

                sprites[16] = new Sprite(room4FloorImage, 1);
                sprites[16].x = 0;
                sprites[16].y = 135;
                
                sprites[17] = new Sprite(room4FloorImage, 1);
                sprites[17].x = 48;
                sprites[17].y = 135;
                
                sprites[18] = new Sprite(room4FloorImage, 1);
                sprites[18].x = 96;
                sprites[18].y = 135;
                
                sprites[19] = new Sprite(room4FloorImage, 1);
                sprites[19].x = 144;
                sprites[19].y = 135;
                
                sprites[20] = new Sprite(room4FloorImage, 1);
                sprites[20].x = 192;
                sprites[20].y = 135;
            }
            if(doorSprite == null) {
                doorSprite = new Sprite(loadImage("room4door"), 1);
                doorSprite.x = screenWidth*3+screenWidth/2-31;
                doorSprite.y = 44;
            }
            if(backrenImage == null) {
                backrenImage = loadImage("backren");
            }
            if(backrenSprites == null) {
                backrenSprites = new Sprite[3];
                backrenSprites[0] = new Sprite(backrenImage, 5);
                backrenSprites[0].frameRects[0][0] = 36;
                backrenSprites[0].frameRects[0][1] = 0;
                backrenSprites[0].frameRects[0][2] = 26;
                backrenSprites[0].frameRects[0][3] = 53;
                backrenSprites[0].x = 0;
                backrenSprites[0].y = 87;
                
                backrenSprites[1] = new Sprite(backrenImage, 5);
                backrenSprites[1].frameRects[0][0] = 62;
                backrenSprites[1].frameRects[0][1] = 0;
                backrenSprites[1].frameRects[0][2] = 28;
                backrenSprites[1].frameRects[0][3] = 53;
                backrenSprites[1].x = 30;
                backrenSprites[1].y = 87;
                
                backrenSprites[2] = new Sprite(backrenImage, 5);
                backrenSprites[2].frameRects[0][0] = 90;
                backrenSprites[2].frameRects[0][1] = 0;
                backrenSprites[2].frameRects[0][2] = 50;
                backrenSprites[2].frameRects[0][3] = 53;
                backrenSprites[2].x = 160;
                backrenSprites[2].y = 87;
            }

            if(sprites != null) {
                for(int index = 0; index < sprites.length; index++) {
                    // Wrap targets by index: ceiling strips 0–2 go to 2 × 91 = 182, pillars 3–13
                    // to 10 × 18 = 180, just after the last pillar, pieces 14 and 15 to 1 or 2 px
                    // past the right edge, and floor tiles 16–20 to four tile widths.
                    if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                        if(index < 3) {
                            sprites[index].x = 2*sprites[index].frameRects[0][2];
                        } else {
                            if(index < 14) {
                                sprites[index].x = 10*sprites[index].frameRects[0][2];
                            } else {
                                if(index <= 15) {
                                    sprites[index].x = screenWidth+sprites[index].frameRects[0][2]/20;
                                } else {
                                    sprites[index].x = 4*sprites[index].frameRects[0][2];
                                }                                
                            }                          
                        } 
                    }
                    sprites[index].x += scrollSpeed;
                    sprites[index].paint(bufferGraphics);
                }
            }
            if(backrenSprites != null) {
                for(int index = 0; index < backrenSprites.length; index++) {
                    if(backrenSprites[index].x <= -backrenSprites[index].frameRects[0][2]) {
                        // Background figures in this room wrap to two screen widths.
                        backrenSprites[index].x = screenWidth*2;
                    }
                    backrenSprites[index].x += scrollSpeed;
                    backrenSprites[index].paint(bufferGraphics);
                }
            }
            if(doorSprite != null) {
                doorSprite.x += scrollSpeed;
                doorSprite.paint(bufferGraphics);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stage five room: three sets of four 62-px panels at the same places, each cut from a
     * different column of the sheet (0, 64 and 128), eleven 18-px floor pieces and three pairs of
     * 125-px pieces. Drawing follows tick / 8 % 3, so the visible set changes every 8 frames and
     * the cycle repeats every 24.
     */
    private void drawRoomFive() {
        if(roomImage == null) {
            roomImage = loadImage("room5");
        }
  
        try {
            if(sprites == null) {
                sprites = new Sprite[29];

                sprites[0] = new Sprite(roomImage, 1);
                sprites[0].frameRects[0][0] = 0;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 62;
                sprites[0].frameRects[0][3] = 57;
                sprites[0].x = 0;
                sprites[0].y = 60;
                sprites[1] = new Sprite(roomImage, 1);
                sprites[1].frameRects[0][0] = 0;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 62;
                sprites[1].frameRects[0][3] = 57;
                sprites[1].x = 62;
                sprites[1].y = 60;
                sprites[2] = new Sprite(roomImage, 1);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 62;
                sprites[2].frameRects[0][3] = 57;
                sprites[2].x = 124;
                sprites[2].y = 60;
                sprites[3] = new Sprite(roomImage, 1);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 0;
                sprites[3].frameRects[0][2] = 62;
                sprites[3].frameRects[0][3] = 57;
                sprites[3].x = 186;
                sprites[3].y = 60;
                
                sprites[4] = new Sprite(roomImage, 1);
                sprites[4].frameRects[0][0] = 64;
                sprites[4].frameRects[0][1] = 0;
                sprites[4].frameRects[0][2] = 62;
                sprites[4].frameRects[0][3] = 57;
                sprites[4].x = 0;
                sprites[4].y = 60;
                sprites[5] = new Sprite(roomImage, 1);
                sprites[5].frameRects[0][0] = 64;
                sprites[5].frameRects[0][1] = 0;
                sprites[5].frameRects[0][2] = 62;
                sprites[5].frameRects[0][3] = 57;
                sprites[5].x = 62;
                sprites[5].y = 60;
                sprites[6] = new Sprite(roomImage, 1);
                sprites[6].frameRects[0][0] = 64;
                sprites[6].frameRects[0][1] = 0;
                sprites[6].frameRects[0][2] = 62;
                sprites[6].frameRects[0][3] = 57;
                sprites[6].x = 124;
                sprites[6].y = 60;
                sprites[7] = new Sprite(roomImage, 1);
                sprites[7].frameRects[0][0] = 64;
                sprites[7].frameRects[0][1] = 0;
                sprites[7].frameRects[0][2] = 62;
                sprites[7].frameRects[0][3] = 57;
                sprites[7].x = 186;
                sprites[7].y = 60;
                
                sprites[8] = new Sprite(roomImage, 1);
                sprites[8].frameRects[0][0] = 128;
                sprites[8].frameRects[0][1] = 0;
                sprites[8].frameRects[0][2] = 62;
                sprites[8].frameRects[0][3] = 57;
                sprites[8].x = 0;
                sprites[8].y = 60;
                sprites[9] = new Sprite(roomImage, 1);
                sprites[9].frameRects[0][0] = 128;
                sprites[9].frameRects[0][1] = 0;
                sprites[9].frameRects[0][2] = 62;
                sprites[9].frameRects[0][3] = 57;
                sprites[9].x = 62;
                sprites[9].y = 60;
                sprites[10] = new Sprite(roomImage, 1);
                sprites[10].frameRects[0][0] = 128;
                sprites[10].frameRects[0][1] = 0;
                sprites[10].frameRects[0][2] = 62;
                sprites[10].frameRects[0][3] = 57;
                sprites[10].x = 124;
                sprites[10].y = 60;
                sprites[11] = new Sprite(roomImage, 1);
                sprites[11].frameRects[0][0] = 128;
                sprites[11].frameRects[0][1] = 0;
                sprites[11].frameRects[0][2] = 62;
                sprites[11].frameRects[0][3] = 57;
                sprites[11].x = 186;
                sprites[11].y = 60;
                
                sprites[12] = new Sprite(roomImage, 1);
                sprites[12].frameRects[0][0] = 189;
                sprites[12].frameRects[0][1] = 147;
                sprites[12].frameRects[0][2] = 18;
                sprites[12].frameRects[0][3] = 57;
                sprites[12].x = 0;
                sprites[12].y = 117;
                sprites[13] = new Sprite(roomImage, 1);
                sprites[13].frameRects[0][0] = 189;
                sprites[13].frameRects[0][1] = 147;
                sprites[13].frameRects[0][2] = 18;
                sprites[13].frameRects[0][3] = 57;
                sprites[13].x = 18;
                sprites[13].y = 117;
                sprites[14] = new Sprite(roomImage, 1);
                sprites[14].frameRects[0][0] = 189;
                sprites[14].frameRects[0][1] = 147;
                sprites[14].frameRects[0][2] = 18;
                sprites[14].frameRects[0][3] = 57;
                sprites[14].x = 36;
                sprites[14].y = 117;
                sprites[15] = new Sprite(roomImage, 1);
                sprites[15].frameRects[0][0] = 189;
                sprites[15].frameRects[0][1] = 147;
                sprites[15].frameRects[0][2] = 18;
                sprites[15].frameRects[0][3] = 57;
                sprites[15].x = 54;
                sprites[15].y = 117;
                sprites[16] = new Sprite(roomImage, 1);
                sprites[16].frameRects[0][0] = 189;
                sprites[16].frameRects[0][1] = 147;
                sprites[16].frameRects[0][2] = 18;
                sprites[16].frameRects[0][3] = 57;
                sprites[16].x = 72;
                sprites[16].y = 117;
                sprites[17] = new Sprite(roomImage, 1);
                sprites[17].frameRects[0][0] = 189;
                sprites[17].frameRects[0][1] = 147;
                sprites[17].frameRects[0][2] = 18;
                sprites[17].frameRects[0][3] = 57;
                sprites[17].x = 90;
                sprites[17].y = 117;
                sprites[18] = new Sprite(roomImage, 1);
                sprites[18].frameRects[0][0] = 189;
                sprites[18].frameRects[0][1] = 147;
                sprites[18].frameRects[0][2] = 18;
                sprites[18].frameRects[0][3] = 57;
                sprites[18].x = 108;
                sprites[18].y = 117;
                sprites[19] = new Sprite(roomImage, 1);
                sprites[19].frameRects[0][0] = 189;
                sprites[19].frameRects[0][1] = 147;
                sprites[19].frameRects[0][2] = 18;
                sprites[19].frameRects[0][3] = 57;
                sprites[19].x = 126;
                sprites[19].y = 117;
                sprites[20] = new Sprite(roomImage, 1);
                sprites[20].frameRects[0][0] = 189;
                sprites[20].frameRects[0][1] = 147;
                sprites[20].frameRects[0][2] = 18;
                sprites[20].frameRects[0][3] = 57;
                sprites[20].x = 144;
                sprites[20].y = 117;
                sprites[21] = new Sprite(roomImage, 1);
                sprites[21].frameRects[0][0] = 189;
                sprites[21].frameRects[0][1] = 147;
                sprites[21].frameRects[0][2] = 18;
                sprites[21].frameRects[0][3] = 57;
                sprites[21].x = 162;
                sprites[21].y = 117;
                sprites[22] = new Sprite(roomImage, 1);
                sprites[22].frameRects[0][0] = 189;
                sprites[22].frameRects[0][1] = 147;
                sprites[22].frameRects[0][2] = 18;
                sprites[22].frameRects[0][3] = 57;
                sprites[22].x = 180;
                sprites[22].y = 117;
                
                sprites[23] = new Sprite(roomImage, 1);
                sprites[23].frameRects[0][0] = 0;
                sprites[23].frameRects[0][1] = 58;
                sprites[23].frameRects[0][2] = 125;
                sprites[23].frameRects[0][3] = 50;
                sprites[23].x = 20;
                sprites[23].y = 87;
                sprites[24] = new Sprite(roomImage, 1);
                sprites[24].frameRects[0][0] = 0;
                sprites[24].frameRects[0][1] = 58;
                sprites[24].frameRects[0][2] = 125;
                sprites[24].frameRects[0][3] = 50;
                sprites[24].x = screenWidth;
                sprites[24].y = 87;
                sprites[25] = new Sprite(roomImage, 1);
                sprites[25].frameRects[0][0] = 0;
                sprites[25].frameRects[0][1] = 108;
                sprites[25].frameRects[0][2] = 125;
                sprites[25].frameRects[0][3] = 50;
                sprites[25].x = 20;
                sprites[25].y = 87;
                sprites[26] = new Sprite(roomImage, 1);
                sprites[26].frameRects[0][0] = 0;
                sprites[26].frameRects[0][1] = 108;
                sprites[26].frameRects[0][2] = 125;
                sprites[26].frameRects[0][3] = 50;
                sprites[26].x = screenWidth;
                sprites[26].y = 87;
                sprites[27] = new Sprite(roomImage, 1);
                sprites[27].frameRects[0][0] = 0;
                sprites[27].frameRects[0][1] = 108;
                sprites[27].frameRects[0][2] = 125;
                sprites[27].frameRects[0][3] = 50;
                sprites[27].x = 20;
                sprites[27].y = 87;
                sprites[28] = new Sprite(roomImage, 1);
                sprites[28].frameRects[0][0] = 0;
                sprites[28].frameRects[0][1] = 108;
                sprites[28].frameRects[0][2] = 125;
                sprites[28].frameRects[0][3] = 50;
                sprites[28].x = screenWidth;
                sprites[28].y = 87;
            }
            
            if(sprites != null) {
                for(int index = 0; index < sprites.length; index++) {
                    // Panels wrap to 3 × 62 = 186, right after the fourth panel of their set;
                    // floor pieces wrap to 180, as in the other rooms; the wide pieces wrap to the
                    // right edge.
                    if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                        if(index < 12) {
                            sprites[index].x = 3*sprites[index].frameRects[0][2];
                        } else {
                            if(index < 23) {
                                sprites[index].x = 10*sprites[index].frameRects[0][2];
                            } else {
                                sprites[index].x = screenWidth;
                            }
                        }
                    }
                    sprites[index].x += scrollSpeed;
                    // 按tick轮流显示不同组的精灵，形成闪烁效果
                    if(tick/8%3 == 0 && index < 4) { 
                        // The panel tests in this chain are index < 4, < 8 and < 12, so phase 1
                        // draws sets one and two and phase 2 draws all three, each later set on
                        // top of the earlier ones. Floor pieces 12–22 draw in every phase, and
                        // each pair 23–24, 25–26 and 27–28 only in its own phase.
                        sprites[index].paint(bufferGraphics);
                    } else if(tick/8%3 == 1 && index < 8) {
                        sprites[index].paint(bufferGraphics);
                    } else if(tick/8%3 == 2 && index < 12){
                        sprites[index].paint(bufferGraphics);
                    } else if(index > 11 && index < 23) {
                        sprites[index].paint(bufferGraphics);
                    } else if(index > 22 && index < 25 && tick/8%3 == 0) {
                        sprites[index].paint(bufferGraphics);
                    } else if(index > 24 && index <= 26 && tick/8%3 == 1) {
                        sprites[index].paint(bufferGraphics);    
                    } else if(index > 26 && index <= 28 && tick/8%3 == 2) {
                        sprites[index].paint(bufferGraphics);                      
                    } 
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stage six room: eight 26-px wall columns, five 48-px floor tiles and nine decorations, all
     * scrolling together. Each group wraps to the end of its own row: 7 × 26 = 182 is just after
     * the eighth column and 4 × 48 = 192 just after the fifth tile. Decorations wrap to the right
     * edge.
     */
    private void drawRoomSix() {
        if(roomImage == null) {
            roomImage = loadImage("room6");
        }
        try {
            if(sprites == null) {
                sprites = new Sprite[22];
                sprites[0] = new Sprite(roomImage, 1);
                sprites[0].frameRects[0][0] = 0;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 26;
                sprites[0].frameRects[0][3] = 106;
                sprites[0].x = 0;
                sprites[0].y = 25;
                
                sprites[1] = new Sprite(roomImage, 1);
                sprites[1].frameRects[0][0] = 0;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 26;
                sprites[1].frameRects[0][3] = 106;
                sprites[1].x = 26;
                sprites[1].y = 25;
                
                sprites[2] = new Sprite(roomImage, 1);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 26;
                sprites[2].frameRects[0][3] = 106;
                sprites[2].x = 52;
                sprites[2].y = 25;
                
                sprites[3] = new Sprite(roomImage, 1);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 0;
                sprites[3].frameRects[0][2] = 26;
                sprites[3].frameRects[0][3] = 106;
                sprites[3].x = 78;
                sprites[3].y = 25;
                
                sprites[4] = new Sprite(roomImage, 1);
                sprites[4].frameRects[0][0] = 0;
                sprites[4].frameRects[0][1] = 0;
                sprites[4].frameRects[0][2] = 26;
                sprites[4].frameRects[0][3] = 106;
                sprites[4].x = 104;
                sprites[4].y = 25;
                
                sprites[5] = new Sprite(roomImage, 1);
                sprites[5].frameRects[0][0] = 0;
                sprites[5].frameRects[0][1] = 0;
                sprites[5].frameRects[0][2] = 26;
                sprites[5].frameRects[0][3] = 106;
                sprites[5].x = 130;
                sprites[5].y = 25;
                
                sprites[6] = new Sprite(roomImage, 1);
                sprites[6].frameRects[0][0] = 0;
                sprites[6].frameRects[0][1] = 0;
                sprites[6].frameRects[0][2] = 26;
                sprites[6].frameRects[0][3] = 106;
                sprites[6].x = 156;
                sprites[6].y = 25;
                
                sprites[7] = new Sprite(roomImage, 1);
                sprites[7].frameRects[0][0] = 0;
                sprites[7].frameRects[0][1] = 0;
                sprites[7].frameRects[0][2] = 26;
                sprites[7].frameRects[0][3] = 106;
                sprites[7].x = 182;
                sprites[7].y = 25;
                
                sprites[8] = new Sprite(roomImage, 1);
                sprites[8].frameRects[0][0] = 28;
                sprites[8].frameRects[0][1] = 0;
                sprites[8].frameRects[0][2] = 48;
                sprites[8].frameRects[0][3] = 37;
                sprites[8].x = 0;
                sprites[8].y = 131;
                
                sprites[9] = new Sprite(roomImage, 1);
                sprites[9].frameRects[0][0] = 28;
                sprites[9].frameRects[0][1] = 0;
                sprites[9].frameRects[0][2] = 48;
                sprites[9].frameRects[0][3] = 37;
                sprites[9].x = 48;
                sprites[9].y = 131;
                
                sprites[10] = new Sprite(roomImage, 1);
                sprites[10].frameRects[0][0] = 28;
                sprites[10].frameRects[0][1] = 0;
                sprites[10].frameRects[0][2] = 48;
                sprites[10].frameRects[0][3] = 37;
                sprites[10].x = 96;
                sprites[10].y = 131;
                
                sprites[11] = new Sprite(roomImage, 1);
                sprites[11].frameRects[0][0] = 28;
                sprites[11].frameRects[0][1] = 0;
                sprites[11].frameRects[0][2] = 48;
                sprites[11].frameRects[0][3] = 37;
                sprites[11].x = 144;
                sprites[11].y = 131;
                
                sprites[12] = new Sprite(roomImage, 1);
                sprites[12].frameRects[0][0] = 28;
                sprites[12].frameRects[0][1] = 0;
                sprites[12].frameRects[0][2] = 48;
                sprites[12].frameRects[0][3] = 37;
                sprites[12].x = 192;
                sprites[12].y = 131;
                 
                sprites[13] = new Sprite(roomImage, 1);
                sprites[13].frameRects[0][0] = 48;
                sprites[13].frameRects[0][1] = 100;
                sprites[13].frameRects[0][2] = 26;
                sprites[13].frameRects[0][3] = 8;
                sprites[13].x = 10;
                sprites[13].y = 40;
                
                sprites[14] = new Sprite(roomImage, 1);
                sprites[14].frameRects[0][0] = 48;
                sprites[14].frameRects[0][1] = 100;
                sprites[14].frameRects[0][2] = 26;
                sprites[14].frameRects[0][3] = 8;
                sprites[14].x = 10;
                sprites[14].y = 55;
                
                sprites[15] = new Sprite(roomImage, 1);
                sprites[15].frameRects[0][0] = 48;
                sprites[15].frameRects[0][1] = 100;
                sprites[15].frameRects[0][2] = 26;
                sprites[15].frameRects[0][3] = 8;
                sprites[15].x = 10;
                sprites[15].y = 70;
                
                sprites[16] = new Sprite(roomImage, 1);
                sprites[16].frameRects[0][0] = 48;
                sprites[16].frameRects[0][1] = 100;
                sprites[16].frameRects[0][2] = 26;
                sprites[16].frameRects[0][3] = 8;
                sprites[16].x = 10;
                sprites[16].y = 85;
                
                sprites[17] = new Sprite(roomImage, 1);
                sprites[17].frameRects[0][0] = 28;
                sprites[17].frameRects[0][1] = 38;
                sprites[17].frameRects[0][2] = 46;
                sprites[17].frameRects[0][3] = 62;
                sprites[17].x = 50;
                sprites[17].y = 75;
                
                sprites[18] = new Sprite(roomImage, 1);
                sprites[18].frameRects[0][0] = 28;
                sprites[18].frameRects[0][1] = 38;
                sprites[18].frameRects[0][2] = 46;
                sprites[18].frameRects[0][3] = 62;
                sprites[18].x = 100;
                sprites[18].y = 75;

                sprites[19] = new Sprite(roomImage, 1);
                sprites[19].frameRects[0][0] = 5;
                sprites[19].frameRects[0][1] = 108;
                sprites[19].frameRects[0][2] = 46;
                sprites[19].frameRects[0][3] = 44;
                sprites[19].x = 50;
                sprites[19].y = 30;
                
                sprites[20] = new Sprite(roomImage, 1);
                sprites[20].frameRects[0][0] = 5;
                sprites[20].frameRects[0][1] = 108;
                sprites[20].frameRects[0][2] = 46;
                sprites[20].frameRects[0][3] = 44;
                sprites[20].x = 95;
                sprites[20].y = 30;
                
                sprites[21] = new Sprite(roomImage, 1);
                sprites[21].frameRects[0][0] = 5;
                sprites[21].frameRects[0][1] = 108;
                sprites[21].frameRects[0][2] = 46;
                sprites[21].frameRects[0][3] = 44;
                sprites[21].x = 140;
                sprites[21].y = 30;
            }

            if(sprites != null) {
                for(int index = 0; index < sprites.length; index++) {
                    if(index < 8) {
                        if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                                sprites[index].x = 7*sprites[index].frameRects[0][2];
                        }   
                    } else if(index > 7 && index < 13) {
                        if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                            sprites[index].x = 4*sprites[index].frameRects[0][2];
                        }
                    } else if(index > 12 && index < 22) {
                        if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                            sprites[index].x = screenWidth; 
                        }
                    }
                    sprites[index].x += scrollSpeed;
                    sprites[index].paint(bufferGraphics);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stage seven room: eight wall pieces of mixed widths (26, 20, 41, 41, 20, 26, 26 and 26)
     * placed from x 0 to 221, five floor tiles and a pot that enters from 50 px past the right
     * edge and wraps to the edge.
     */
    private void drawRoomSeven() {
        if(roomImage == null) {
            roomImage = loadImage("room7");
        }
        if(room4FloorImage == null) {
            room4FloorImage = loadImage("room4floor");
        }
        try {
            if(potSprite == null) {
                potSprite = new Sprite(loadImage("pot1"), 2);
                potSprite.frameRects[0][0] = 0;
                potSprite.frameRects[0][1] = 0;
                potSprite.frameRects[0][2] = 49;
                potSprite.frameRects[0][3] = 46;
                potSprite.frameRects[1][0] = 50;
                potSprite.frameRects[1][1] = 0;
                potSprite.frameRects[1][2] = 36;
                potSprite.frameRects[1][3] = 46;
                potSprite.frame = 1;
                potSprite.x = screenWidth+50;
                potSprite.y = 93;
            }
            if(sprites == null) {
                sprites = new Sprite[13]; //背墙
                sprites[0] = new Sprite(roomImage, 3);
                sprites[0].frameRects[0][0] = 64;
                sprites[0].frameRects[0][1] = 0;
                sprites[0].frameRects[0][2] = 26;
                sprites[0].frameRects[0][3] = 96;
                sprites[0].x = 0;
                sprites[0].y = 40;
                
                sprites[1] = new Sprite(roomImage, 3);
                sprites[1].frameRects[0][0] = 42;
                sprites[1].frameRects[0][1] = 0;
                sprites[1].frameRects[0][2] = 20;
                sprites[1].frameRects[0][3] = 96; 
                sprites[1].x = 26;
                sprites[1].y = 40;
                
                sprites[2] = new Sprite(roomImage, 3);
                sprites[2].frameRects[0][0] = 0;
                sprites[2].frameRects[0][1] = 0;
                sprites[2].frameRects[0][2] = 41;
                sprites[2].frameRects[0][3] = 96; 
                sprites[2].x = 41;
                sprites[2].y = 40;
                
                sprites[3] = new Sprite(roomImage, 3);
                sprites[3].frameRects[0][0] = 0;
                sprites[3].frameRects[0][1] = 0;
                sprites[3].frameRects[0][2] = 41;
                sprites[3].frameRects[0][3] = 96; 
                sprites[3].x = 82;
                sprites[3].y = 40;
                
                sprites[4] = new Sprite(roomImage, 3);
                sprites[4].frameRects[0][0] = 42;
                sprites[4].frameRects[0][1] = 0;
                sprites[4].frameRects[0][2] = 20;
                sprites[4].frameRects[0][3] = 96; 
                sprites[4].x = 123;
                sprites[4].y = 40;
                
                sprites[5] = new Sprite(roomImage, 3);
                sprites[5].frameRects[0][0] = 64;
                sprites[5].frameRects[0][1] = 0;
                sprites[5].frameRects[0][2] = 26;
                sprites[5].frameRects[0][3] = 96; 
                sprites[5].x = 143;
                sprites[5].y = 40;
                
                sprites[6] = new Sprite(roomImage, 3);
                sprites[6].frameRects[0][0] = 64;
                sprites[6].frameRects[0][1] = 0;
                sprites[6].frameRects[0][2] = 26;
                sprites[6].frameRects[0][3] = 96; 
                sprites[6].x = 169;
                sprites[6].y = 40;
                
                sprites[7] = new Sprite(roomImage, 3);
                sprites[7].frameRects[0][0] = 64;
                sprites[7].frameRects[0][1] = 0;
                sprites[7].frameRects[0][2] = 26;
                sprites[7].frameRects[0][3] = 96; 
                sprites[7].x = 195;
                sprites[7].y = 40;
                
                sprites[8] = new Sprite(room4FloorImage, 1);
                sprites[8].x = 0;
                sprites[8].y = 136;
                
                sprites[9] = new Sprite(room4FloorImage, 1);
                sprites[9].x = 48;
                sprites[9].y = 136;
                
                sprites[10] = new Sprite(room4FloorImage, 1);
                sprites[10].x = 96;
                sprites[10].y = 136;
                
                sprites[11] = new Sprite(room4FloorImage, 1);
                sprites[11].x = 144;
                sprites[11].y = 136;
                
                sprites[12] = new Sprite(room4FloorImage, 1);
                sprites[12].x = 192;
                sprites[12].y = 136;
            }
            if(sprites!=null) {
                for(int index = 0; index < sprites.length; index++) {
                    if(sprites[index].x <= -sprites[index].frameRects[0][2]) {
                        if(index < 8) {
                            // A wall piece that leaves is placed at 221 less its width, so its
                            // right edge lands on 221, where the row first ended.
                            sprites[index].x = 221-sprites[index].frameRects[0][2];
                        } else {
                            sprites[index].x = 4*sprites[index].frameRects[0][2];
                        } 
                    }
                    sprites[index].x += scrollSpeed;
                    sprites[index].paint(bufferGraphics);
                }
            }
            if(potSprite != null) {
                if(potSprite.x <= -potSprite.frameRects[potSprite.frame][2]) {
                    potSprite.x = screenWidth;
                }
                potSprite.x += scrollSpeed;
                potSprite.paint(bufferGraphics);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Advances and draws the hero each frame. On the first call it builds the 27-frame hero at
     * (20, 95) and spawns the opening enemies. It then picks the frame from playerAction, keeps
     * the hero on screen and inside a floor band, scrolls the scene when he pushes past the
     * centre, moves him and draws him facing the right way. The knockback and hit-stun animations
     * also run here.
     */
    private void updatePlayer() {
        try {
            if(heroSprite == null) {
                heroSprite = new Sprite(loadImage("hero"), 27);
                heroSprite.frameRects = new int[][] { 
                    {0, 0, 30, 72}, {30, 0, 22, 72}, {52, 0, 22, 72}, {74, 0, 34, 72}, {108, 0, 22, 72}, {130, 0, 18, 72}, {148, 0, 24, 72}, {172, 0, 31, 72},
                    {203, 0, 51, 72}, {254, 0, 38, 72}, {292, 0, 45, 72}, {337, 0, 35, 72}, {372, 0, 35, 72}, 
                    {405, 0, 53, 72}, {458, 0, 28, 72}, {486, 0, 24, 72}, {510, 0, 24, 72}, {534, 0, 25, 72}, {559, 0, 32, 72}, {591, 0, 27, 72},
                    {618, 0, 28, 72}, {646, 0, 38, 72}, {684, 0, 64, 72}, {748, 0, 21, 72}, {769, 0, 19, 72}, {788, 0, 23, 72}, {811, 0, 26, 72}
                };
                heroSprite.x = 20;
                heroSprite.y = 95;
                heroSprite.frame = 0;
                // heroSprite is null only at the start of a game, when stage is 1. The branches
                // for stages 2–7 match the spawns updateStage makes when entering those stages.
                if(stage == 1) {
                    spawnFoeOne();
                } else if(stage == 2) {
                    spawnFoePair();
                } else if(stage == 3) {
                    spawnFoeOne();
                } else if(stage == 4) {
                    spawnFoePair();
                } else if(stage == 5) {
                    spawnFoeTwo();
                } else if(stage == 6) {
                    spawnFoeOnePair();
                } else if(stage == 7) {
                    spawnFoeOnePair();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        // extraB counts frames of the current action. Every frame formula below divides it, so
        // resetting it to 0 restarts an animation.
        ++heroSprite.extraB; // 玩家精灵额外计数器
        
        if((playerAction == 0 || playerAction == 1) || heroSprite.dy != 0) { // 行走
            // Walking cycles through frames 0–5, each held 3 frames.
            heroSprite.frame = heroSprite.extraB / 3 % 6;
        } else if (playerAction == 2) { //不动
            heroSprite.frame = 14; // 站立帧
        } else if (playerAction == 3) { // 攻击动作
            // Light attack: frames 6–11 at two frames each. The key sets extraB to 0 and it is
            // raised before use, so frame 11 arrives at extraB 10 and ends the attack.
            heroSprite.frame = heroSprite.extraB / 2 % 6 + 6; // 攻击帧
            if (heroSprite.frame == 11) {
                    playerAction = 2;
            }

        } else if(playerAction == 11) { // 重攻击
            // Heavy attack: frames 14–19 at two frames each. Frames 17 and 18 each last two frames
            // and lift the hero 15 and then 10 px per frame, 50 px in all, while pushing him 4 and
            // then 5 px per frame the way he faces. Frame 19 drops him back to savedY and puts him
            // 2 px inside the screen.
            heroSprite.frame = heroSprite.extraB / 2 % 6 + 14;
            if(heroSprite.frame == 17) {
                heroSprite.y -= 15;
                if(heroSprite.extraD == 0) {
                    heroSprite.dx = 4;
                } else {
                    heroSprite.dx = -4;
                }
            }
            if(heroSprite.frame == 18) {
                heroSprite.y -= 10;
                if(heroSprite.extraD == 0) {
                    heroSprite.dx = 5;
                } else {
                    heroSprite.dx = -5;
                } 
            }
            if(heroSprite.frame == 19) {
                playerAction = 2;
                heroSprite.y = savedY;
                heroSprite.dx = 0;
                if(heroSprite.x <= 0) {
                    heroSprite.x = 2;
                }
                if(heroSprite.x+heroSprite.frameRects[heroSprite.frame][2] >= screenWidth) {
                    heroSprite.x = screenWidth - heroSprite.frameRects[heroSprite.frame][2]-2;
                }
            }
        }

        if (heroSprite.dx == 0) {
             scrollSpeed = 0; // 如果玩家移动速度为0，场景滚动速度也为0
        }

        // The right edge (one frame-0 width, 30 px, in from the side) stops the hero only after
        // the wave's scroll has started and while the stage is not done. So he can leave the
        // screen once the stage is cleared, and updateStage then moves on. The left limit is x 2.
        if (heroSprite.x + heroSprite.dx >= screenWidth - heroSprite.frameRects[0][2] && !stageDone && scrollX != 0) {
            heroSprite.dx = 0;
        } else if (heroSprite.x + heroSprite.dx < 2) {
            heroSprite.dx = 0;
        }

        // 限制玩家垂直移动
        if (heroSprite.y + heroSprite.frameRects[heroSprite.frame][3] + heroSprite.dy > 170) {
            heroSprite.dy = 0;
        }
        // With the test above, the feet stay at or above y 170 and the top at or below 75; with
        // 72-px frames, y stays within 75–98.
        if (heroSprite.y + heroSprite.dy < 75) {
            heroSprite.dy = 0;
        }

        // 场景滚动逻辑
        if (heroSprite.x + heroSprite.dx >= screenWidth / 2 && heroSprite.dx > 0 && scrollX < screenWidth / 2) {
            // The hero is held at the centre while the scene moves at half his speed. With dx 4,
            // scrollSpeed is −2 and scrollX gains 2 per frame, so it reaches 88 on a 176 screen
            // after 44 frames.
            scrollSpeed = -heroSprite.dx / 2; // 场景滚动速度
            heroSprite.x = screenWidth / 2; // 重置玩家X坐标
            scrollX += heroSprite.dx / 2; // 累加滚动值
        }

        // 检查场景是否就绪
        if (scrollX == screenWidth / 2) {
            scrollSpeed = 0; // 场景不再滚动
            sceneReady = true; // 标记场景就绪
        }
        
        // Drawing: walking left uses paintRotated(…, 3) and walking right uses paint. The other
        // states choose between the two by extraD, where 1 is the left-facing draw.
        heroSprite.move();
        if(playerAction == 0) {
            heroSprite.paintRotated(bufferGraphics, 3);
        }
        if(playerAction == 1) {
            heroSprite.paint(bufferGraphics);
        }
        if(playerAction == 2) {
            if(heroSprite.extraD == 1) {
                heroSprite.paintRotated(bufferGraphics, 3);
            } else if(heroSprite.extraD == 0){
                heroSprite.paint(bufferGraphics);
            }      
        }
        if(playerAction == 3) { //正常攻击
            if(heroSprite.extraD == 1) {
                heroSprite.paintRotated(bufferGraphics, 3);
            } else if(heroSprite.extraD == 0){
                heroSprite.paint(bufferGraphics);
            }
        }
        if(playerAction == 11) { //重攻击
            if(heroSprite.extraD == 1) {
                heroSprite.paintRotated(bufferGraphics, 3);
            } else if(heroSprite.extraD == 0){
                heroSprite.paint(bufferGraphics);
            }    
        }
        
        if(playerAction == -18) {
            if(!(quitting || helpOpen || soundMenuOpen)) {
                // Stun alternates frames 20 and 21 every two frames. The frame does not change
                // while the quit menu or an in-game page is open.
                heroSprite.frame = heroSprite.extraB / 2 % 2 + 20;
            }  
            if(heroSprite.extraD == 1) {
                heroSprite.paintRotated(bufferGraphics, 3);
            } else if(heroSprite.extraD == 0){
                heroSprite.paint(bufferGraphics);
            }
        }

        // In the knockback arc, knockbackStep rises every second frame. At 1 the hero rises 13 px
        // per frame, at 2 by 2 px, at 3 holds, and from 4 to 6 falls 4 px per frame. At 7, x and
        // y snap back to savedX and savedY, so the arc lasts about 14 frames.
        if (playerAction == 18) { //击飞
            ++knockbackTick;
            if(knockbackTick%2 == 0) {
                ++knockbackStep;
            }
            heroSprite.frame = 22;
            if(knockbackStep == 1) {
                heroSprite.y -= 12;
            }
            if(knockbackStep < 3) {
                    heroSprite.y -= knockbackStep;                
            } else if(knockbackStep >= 4){
                heroSprite.y += 4;
            }
            if(heroSprite.extraD == 1) {
                heroSprite.paintRotated(bufferGraphics, 3);
            } else if(heroSprite.extraD == 0){
                heroSprite.paint(bufferGraphics);
            }

            if(knockbackStep >= 7) {
                playerAction = 2;
                // When the arc ends, the hero turns toward the enemy that hit him: at or right of
                // knockbackX he faces left.
                if(heroSprite.x >= knockbackX) {
                    heroSprite.extraD = 1;
                } else {
                    heroSprite.extraD = 0;
                }
                heroSprite.frame = 14;
                heroSprite.y = savedY;
                heroSprite.x = savedX;          
                knockbackStep = 0;
                beingHit = 0;
            }
        }

        if(playerAction == -5) {
            heroSprite.paint(bufferGraphics);
        }
        if(playerAction == -6) {
            heroSprite.paintRotated(bufferGraphics, 3);
        }
        if(playerAction == -7) {
            heroSprite.paint(bufferGraphics);
        }
        if(playerAction == -8) {
            heroSprite.paintRotated(bufferGraphics, 3);
        }

        if(beingHit == 1 && playerAction == -18) {
        }
    }

    /**
     * This is the hero's bar: an 82 × 3 outline with a fill of heroHealth px starting one pixel
     * inside, so the full 81 fills it exactly. At zero or below, fillRect draws nothing.
     */
    private void drawHpBar() {
            bufferGraphics.setColor(239,223,190);
            bufferGraphics.drawRect(48, screenHeight-9, 82, 3);
            bufferGraphics.setColor(250,25,78);
            bufferGraphics.fillRect(49, screenHeight-8, heroHealth, 2);           
    }

    /**
     * Creates a single foe1 walking in from just off the left edge at 3 px per frame, and only
     * when no wave exists. updateStage nulls enemies before calling it, so each wave replaces the
     * last. The sheet has 13 frames: 0–5 walk, 6–10 attack, and 12 is shown when the enemy is
     * launched.
     */
    private void spawnFoeOne() {
        try {
            if(foe1Image == null) {
                foe1Image = loadImage("foe1");
            }
            if(enemies == null) {
                enemies = new Sprite[1];
                enemies[0] = new Sprite(foe1Image, 13); //敌人
                enemies[0].frameRects = new int[][]{ 
                {0, 0, 30, 66}, {30, 0, 30, 66}, {60, 0, 36, 66}, {96, 0, 30, 66}, {126, 0, 28, 66}, {154, 0, 32, 66}, 
                {186, 0, 28, 66}, {230, 0, 40, 66}, {270, 0, 34, 66}, {330, 0, 30, 66}, 
                {390, 0, 42, 66}, {432, 0, 30, 66}, {462, 0, 64, 66}
                };
                enemies[0].x = -enemies[0].frameRects[0][2]; // 从屏幕外进入
                enemies[0].y = 90;
                enemies[0].dx = 3;
                // kind picks the frame schedule updateEnemies uses: 1 for foe1 sheets, 2 for
                // foe2 sheets.
                enemies[0].kind = 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates one foe2. Math.abs(nextInt() % 3) is 0 for about a third of draws, and then the
     * enemy enters from the left at dx 3; otherwise it starts two frame widths (44 px) past the
     * right edge and walks left. random must already exist, which resetGame ensures.
     */
    private void spawnFoeTwo() {
        if(foe2Image == null) {
            foe2Image = loadImage("foe2");
        }
        try {
            if(enemies == null) {
                enemies = new Sprite[1];
                enemies[0] = new Sprite(foe2Image, 13); //敌人
                enemies[0].frameRects = new int[][]{ 
                {0, 0, 22, 64}, {22, 0, 15, 64}, {37, 0, 25, 64}, {62, 0, 17, 64}, {79, 0, 17, 64}, {96, 0, 30, 64}, 
                {126, 0, 22, 64}, {148, 0, 21, 64}, {169, 0, 47, 64}, {216, 0, 26, 64}, 
                {242, 0, 25, 64}, {267, 0, 28, 64}, {295, 0, 65, 64}
                };
                if(Math.abs(random.nextInt()%3) == 0) {
                    enemies[0].x = -enemies[0].frameRects[0][2]; 
                    enemies[0].y = 90;
                    enemies[0].dx = 3;
                } else {
                    enemies[0].x = screenWidth+2*enemies[0].frameRects[0][2]; 
                    enemies[0].y = 90;
                    enemies[0].dx = -3;
                }
                enemies[0].kind = 2;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One foe1 from 60 px left of the screen and one foe2 from 66 px past the right edge, at y 90
     * and 100, so the pair closes in from both sides.
     */
    private void spawnFoePair() {
        if(foe1Image == null) {
            foe1Image = loadImage("foe1");
        }
        if(foe2Image == null) {
            foe2Image = loadImage("foe2");
        }
        try {
            if(enemies == null) {
                enemies = new Sprite[2];
                enemies[0] = new Sprite(foe1Image, 13); //敌人
                enemies[0].frameRects = new int[][]{ 
                {0, 0, 30, 66}, {30, 0, 30, 66}, {60, 0, 36, 66}, {96, 0, 30, 66}, {126, 0, 28, 66}, {154, 0, 32, 66}, 
                {186, 0, 28, 66}, {230, 0, 40, 66}, {270, 0, 34, 66}, {330, 0, 30, 66}, 
                {390, 0, 42, 66}, {432, 0, 30, 66}, {462, 0, 64, 66}
                };
                enemies[0].x = -2*enemies[0].frameRects[0][2]; // 从屏幕外进入
                enemies[0].y = 90;
                enemies[0].dx = 3;
                enemies[0].kind = 1;

                enemies[1] = new Sprite(foe2Image, 13); //敌人
                enemies[1].frameRects = new int[][]{ 
                    {0, 0, 22, 64}, {22, 0, 15, 64}, {37, 0, 25, 64}, {62, 0, 17, 64}, {79, 0, 17, 64}, {96, 0, 30, 64}, 
                    {126, 0, 22, 64}, {148, 0, 21, 64}, {169, 0, 47, 64}, {216, 0, 26, 64}, 
                    {242, 0, 25, 64}, {267, 0, 28, 64}, {295, 0, 65, 64}
                };
                enemies[1].x = screenWidth+3*enemies[1].frameRects[0][2];
                enemies[1].y = 100;
                enemies[1].dx = -3;
                enemies[1].kind = 2;
                }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Two foe2 from the right: the second starts 44 px past the edge and the first 154 px past it,
     * so they arrive one after the other.
     */
    private void spawnFoeTwoPair() {
        if(foe2Image == null) {
            foe2Image = loadImage("foe2");
        }
        try {
            if(enemies == null) {
                enemies = new Sprite[2];
                enemies[0] = new Sprite(foe2Image, 13); //敌人
                enemies[0].frameRects = new int[][]{ 
                {0, 0, 22, 64}, {22, 0, 15, 64}, {37, 0, 25, 64}, {62, 0, 17, 64}, {79, 0, 17, 64}, {96, 0, 30, 64}, 
                {126, 0, 22, 64}, {148, 0, 21, 64}, {169, 0, 47, 64}, {216, 0, 26, 64}, 
                {242, 0, 25, 64}, {267, 0, 28, 64}, {295, 0, 65, 64}
                };
                enemies[0].x = screenWidth+7*enemies[0].frameRects[0][2]; // 从屏幕外进入
                enemies[0].y = 90;
                enemies[0].dx = -3;
                enemies[0].kind = 2;

                enemies[1] = new Sprite(foe2Image, 13); //敌人
                enemies[1].frameRects = new int[][]{ 
                    {0, 0, 22, 64}, {22, 0, 15, 64}, {37, 0, 25, 64}, {62, 0, 17, 64}, {79, 0, 17, 64}, {96, 0, 30, 64}, 
                    {126, 0, 22, 64}, {148, 0, 21, 64}, {169, 0, 47, 64}, {216, 0, 26, 64}, 
                    {242, 0, 25, 64}, {267, 0, 28, 64}, {295, 0, 65, 64}
                };
                enemies[1].x = screenWidth+2*enemies[1].frameRects[0][2];
                enemies[1].y = 100;
                enemies[1].dx = -3;
                enemies[1].kind = 2;                
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }       
    }

    /**
     * Two foe1 from opposite sides, 150 px left of the screen and 60 px past the right edge, so
     * the one from the right arrives first.
     */
    private void spawnFoeOnePair() {
        if(foe1Image == null) {
            foe1Image = loadImage("foe1");
        }
        try {
            if(enemies == null) {
                enemies = new Sprite[2];
                enemies[0] = new Sprite(foe1Image, 13); //敌人
                enemies[0].frameRects = new int[][]{ 
                {0, 0, 30, 66}, {30, 0, 30, 66}, {60, 0, 36, 66}, {96, 0, 30, 66}, {126, 0, 28, 66}, {154, 0, 32, 66}, 
                {186, 0, 28, 66}, {230, 0, 40, 66}, {270, 0, 34, 66}, {330, 0, 30, 66}, 
                {390, 0, 42, 66}, {432, 0, 30, 66}, {462, 0, 64, 66}
                };
                enemies[0].x = -5*enemies[0].frameRects[0][2]; // 从屏幕外进入
                enemies[0].y = 90;
                enemies[0].dx = 3;
                enemies[0].kind = 1;

                enemies[1] = new Sprite(foe1Image, 13); //敌人
                enemies[1].frameRects = new int[][]{ 
                    {0, 0, 30, 66}, {30, 0, 30, 66}, {60, 0, 36, 66}, {96, 0, 30, 66}, {126, 0, 28, 66}, {154, 0, 32, 66}, 
                    {186, 0, 28, 66}, {230, 0, 40, 66}, {270, 0, 34, 66}, {330, 0, 30, 66}, 
                    {390, 0, 42, 66}, {432, 0, 30, 66}, {462, 0, 64, 66}
                };
                enemies[1].x = screenWidth+2*enemies[1].frameRects[0][2];
                enemies[1].y = 100;
                enemies[1].dx = -3;
                enemies[1].kind = 1;
                }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets up the stage-seven boss, walking in from 90 px past the right edge at 2 px per frame,
     * together with its ball. Unlike spawnBoss it creates no gun or smoke sprite, and drawScene
     * drives it through updateBoss, which uses neither.
     */
    private void spawnBossTwo() {
        try {
            if(bossSprite == null) {
                bossSprite = new Sprite(loadImage("boss2"), 6);
                bossSprite.x = screenWidth+90;
                bossSprite.y = 120;
                bossSprite.dx = -2;
                bossSprite.frame = 3;
            }
            if(ballSprite == null) {
                ballSprite = new Sprite(loadImage("ball"), 1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the four-frame boss and a three-frame smoke effect cut from the same sheet (the 24 ×
     * 9 strips at x 252), plus gun and ball sprites. The boss starts 90 px past the right edge,
     * walking left at 2 px per frame with frame 3 shown. updateBossStage2 needs all four of these
     * sprites.
     */
    private void spawnBoss() {
        try {
            if(bossSprite == null) {
                bossSprite = new Sprite(loadImage("boss"), 4);
                bossSprite.frameRects[0][0] = 0;
                bossSprite.frameRects[0][1] = 0;
                bossSprite.frameRects[0][2] = 66;
                bossSprite.frameRects[0][3] = 50;
                bossSprite.frameRects[1][0] = 66;
                bossSprite.frameRects[1][1] = 0;
                bossSprite.frameRects[1][2] = 68;
                bossSprite.frameRects[1][3] = 49;
                bossSprite.frameRects[2][0] = 134;
                bossSprite.frameRects[2][1] = 0;
                bossSprite.frameRects[2][2] = 66;
                bossSprite.frameRects[2][3] = 50;
                bossSprite.frameRects[3][0] = 200;
                bossSprite.frameRects[3][1] = 0;
                bossSprite.frameRects[3][2] = 50;
                bossSprite.frameRects[3][3] = 49;
                bossSprite.x = screenWidth+90;
                bossSprite.y = 120;
                bossSprite.dx = -2;
                bossSprite.frame = 3;
            }
            if(bossSmokeSprite == null) {
                bossSmokeSprite = new Sprite(loadImage("boss"), 3);
                bossSmokeSprite.frameRects[0][0] = 252;
                bossSmokeSprite.frameRects[0][1] = 1;
                bossSmokeSprite.frameRects[0][2] = 24;
                bossSmokeSprite.frameRects[0][3] = 9;
                bossSmokeSprite.frameRects[1][0] = 252;
                bossSmokeSprite.frameRects[1][1] = 12;
                bossSmokeSprite.frameRects[1][2] = 24;
                bossSmokeSprite.frameRects[1][3] = 9;
                bossSmokeSprite.frameRects[2][0] = 252;
                bossSmokeSprite.frameRects[2][1] = 21;
                bossSmokeSprite.frameRects[2][2] = 24;
                bossSmokeSprite.frameRects[2][3] = 9;
            }
            if(bossGunSprite == null) {
                bossGunSprite = new Sprite(loadImage("qiang"), 1);
            }
            if(ballSprite == null) {
                ballSprite = new Sprite(loadImage("ball"), 1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Per-frame enemy step, run only once the wave's scroll has finished (sceneReady). For each
     * enemy it advances the animation; while the enemy is alive and not launched, it chooses
     * between walking and attacking, turns it back toward the hero, drifts it vertically, moves
     * it, applies its attacks and draws its bar. Hit checks and drawing then run in every state,
     * and the facing follows the sign of dx.
     */
    private void updateEnemies() {
        try {
            if (enemies == null) {
                return;
            }
            if (enemies != null && sceneReady) {
                for(int index = 0; index < enemies.length; index++) {
                    ++enemies[index].extraB;

                    // The frame stays put while the quit menu or an in-game page is open, though
                    // extraB keeps counting.
                    if(!(quitting || helpOpen || soundMenuOpen)) {
                        if(enemies[index].kind == 1) {
                            // 根据状态设置不同的动画帧
                            switch(enemies[index].extraC) {
                                case 0:
                                    // The extraC states are 0 walking, 1 attacking, 2 dying, -1
                                    // dead and -2 launched. Each frame is held 5 ticks. kind
                                    // picks the schedule: 1 has five attack frames (6–10) and 2
                                    // has six (6–11). Dying shows the last frame of the sheet.
                                    enemies[index].frame = enemies[index].extraB/5%6;
                                    break;
                                case 1:
                                    enemies[index].frame = enemies[index].extraB/5%5+6;    
                                    break;
                                case 2:
                                    enemies[index].frame = enemies[index].frameCount - 1;
                                default:
                            }
                        } else if(enemies[index].kind == 2) {
                            // 根据状态设置不同的动画帧
                            switch(enemies[index].extraC) {
                                case 0:
                                    enemies[index].frame = enemies[index].extraB/5%6;
                                    break;
                                case 1:
                                    enemies[index].frame = enemies[index].extraB/5%6+6;    
                                    break;
                                case 2:
                                    enemies[index].frame = enemies[index].frameCount - 1; // 敌人动画
                                default:
                            }                           
                        }                        
                    }
                    
                    // Enemies that are dying (2), dead (-1) or launched (-2) skip the decisions
                    // below. A launched enemy keeps frame 12 because the animation switches have
                    // no case for -2.
                    if(enemies[index].extraC != 2 && enemies[index].extraC != -1 && enemies[index].extraC != -2) {
                        // An enemy attacks (state 1, which stops its movement) when it is level
                        // with the hero on the side it walks from. Walking right, its right edge
                        // must be within 5 px left of the hero and its x short of a quarter hero
                        // width past him; walking left, its x must lie within the hero's width
                        // less 10 and more than a quarter width behind him. Feet must agree within
                        // 5 or 6 px, and no attack starts during a heavy attack or after a defeat.
                        if(enemies[index].x+enemies[index].frameRects[enemies[index].frame][2] >= (heroSprite.x-5) && 
                              enemies[index].x < (heroSprite.x+heroSprite.frameRects[0][2]/4) && enemies[index].dx > 0 && 
                                Math.abs(enemies[index].y+enemies[index].frameRects[enemies[index].frame][3]-
                                          (heroSprite.y+heroSprite.frameRects[heroSprite.frame][3]))<=5 && !playerDefeated && playerAction != 11) {
                            enemies[index].extraC = 1; // 敌人攻击状态
                        } else if(enemies[index].x <= (heroSprite.x+heroSprite.frameRects[0][2]-10) && 
                                      enemies[index].x > (heroSprite.x-heroSprite.frameRects[0][2]/4) && enemies[index].dx < 0 && 
                                      Math.abs(enemies[index].y+enemies[index].frameRects[enemies[index].frame][3]-
                                               (heroSprite.y+heroSprite.frameRects[heroSprite.frame][3])) <= 6 && !playerDefeated && playerAction != 11) {
                            enemies[index].extraC = 1; // 敌人攻击状态
                        } else {
                            enemies[index].extraC = 0; // 敌人移动状态
                        }

                        // Leash: an enemy more than 80 px beyond the hero's right edge turns left,
                        // one more than 100 px left of him turns right, and either way it goes
                        // back to walking.
                        if(enemies[index].x > (heroSprite.x+heroSprite.frameRects[0][2]+80)) {
                            enemies[index].dx = -3;
                            enemies[index].extraC = 0; // 敌人移动状态
                        }
                        if(enemies[index].x < (heroSprite.x -100)) {
                            enemies[index].dx = 3;
                            enemies[index].extraC = 0; // 敌人移动状态
                        }                        
                        // Vertical drift, each test with a one-in-ten chance per frame. The first
                        // steps up when the enemy's middle is at or below hero.y + 27. The second
                        // steps down whenever their feet differ by more than 6 px, and wins when
                        // both fire. The limits then keep the enemy's top at 80 or more and its
                        // feet at 170 or less.
                        if(enemies[index].y + enemies[index].frameRects[enemies[index].frame][3]/2 >= heroSprite.y+25+2) {
                            if(Math.abs(random.nextInt())%10 == 0) {
                                enemies[index].dy = -1;
                            }
                        }
                        if(Math.abs(enemies[index].y + enemies[index].frameRects[enemies[index].frame][3] - (heroSprite.y+heroSprite.frameRects[heroSprite.frame][3])) > 6) {
                            if(Math.abs(random.nextInt())%10 == 0) {
                                enemies[index].dy = 1;
                            }
                        }
                        if ((enemies[index].y + enemies[index].dy) < 80) {  
                            enemies[index].dy = 0;
                        }
                        if (enemies[index].y + enemies[index].frameRects[enemies[index].frame][3] + enemies[index].dy > 170) {
                            enemies[index].dy = 0;
                        }

                        if(enemies[index].extraC == 0) {
                            if(!(quitting || helpOpen || soundMenuOpen)) {
                                enemies[index].move();
                            }                    
                        }
                        if(!(quitting || helpOpen || soundMenuOpen) && enemies[index].visible) {
                            handleEnemyAttack(enemies, index);
                        }

                        // Screen edges turn an enemy around: reaching the right edge less its
                        // width sets dx to −3, and walking left at x 0 or less sets it to 3.
                        // Enemies that start beyond the right edge already walk left, so this does
                        // not hold them outside.
                        if ((enemies[index].x + enemies[index].dx) >= screenWidth-enemies[index].frameRects[enemies[index].frame][2]) {
                            enemies[index].dx = -3;
                        }
                        if (enemies[index].dx < 0 && enemies[index].x <= 0) {
                            enemies[index].dx = 3;
                        }

                        // A 20-px bar above the head, 10 px in from its x. The fill loses 2 px for
                        // each hit in extraA, so it is empty at the 10 hits that start dying.
                        if(enemies[index].visible) {
                            bufferGraphics.setColor(248, 38, 38);
                            bufferGraphics.fillRect(enemies[index].x+8+2, enemies[index].y-5, 20-enemies[index].extraA*2, 3); // 血条填充
                            bufferGraphics.setColor(251, 156, 156);
                            bufferGraphics.drawRect(enemies[index].x+8+2, enemies[index].y-5, 20, 2); // 血条边框
                        }
                    }
                    // These two run for every enemy in every state. They count the hero's hits,
                    // run the death blink and run the launch arc.
                    updateEnemyHit(enemies, index);
                    checkPlayerHit(enemies, index);
                    
                    if(enemies[index].dx > 0) {
                        enemies[index].paint(bufferGraphics);
                    } else if(enemies[index].dx < 0) {
                        enemies[index].paintRotated(bufferGraphics, 3);
                    }                  
                } 
            }
        } catch (Exception exception) {
            exception.printStackTrace(); 
        }
    }

    /**
     * Enemy frames 7, 8 and 10 do damage. The first four such frames of a combo each take 2 from
     * heroHealth. The fifth knocks the hero 10 px away (playerAction 18), reverses the enemy and
     * resets the combo, so one combo costs at most 8.
     */
    private void handleEnemyAttack(Sprite[] foes, int index) {
        switch (foes[index].frame) {
            case 7:
            case 8:
            case 10:
                // Damage applies only while the hero has health left. Enemy frames are each held 5
                // ticks, so one attack frame that stays in range can run comboCount to the
                // knockback count on its own.
                if (heroHealth > 0) {
                    ++comboCount;
                    beingHit = 1; // 设置受击状态
                    if (comboCount <= 4) {
                        heroHealth -= 2; // 减少玩家血量
                        // The stun pose is skipped during a knockback, whose arc sets frame 22
                        // itself.
                        if(playerAction != 18) { // 玩家未处于击飞状态
                            if(!(quitting || helpOpen || soundMenuOpen)) {
                                heroSprite.frame = heroSprite.extraB / 2 % 2 + 20; // 玩家受击帧
                            }
                            playerAction = -18; // 设置玩家被击状态
                        }
                        if(heroSprite.x < foes[index].x) {
                        } else {
                        }
                    } else if (comboCount > 4) {
                        // 受击超过4次，玩家被击飞
                        foes[index].dx = -foes[index].dx; // 反转敌人方向
                        // Knockback pushes the hero 10 px away from the attacker and saves his
                        // position first. The arc in updatePlayer puts savedX and savedY back, so
                        // the push lasts only as long as the arc.
                        knockbackX = foes[index].x; // 记录敌人X坐标
                        savedY = heroSprite.y; // 保存Y坐标
                        savedX = heroSprite.x; // 保存X坐标
                        if(heroSprite.x < foes[index].x) {
                            heroSprite.x -= 10;
                        } else {
                            heroSprite.x += 10;
                        }
                        playerAction = 18; // 设置玩家被击飞状态
                        comboCount = 0; // 重置受击计数
                    }
                }
            default: // 非攻击状态
        }
        // The stun ends as soon as this enemy is walking again (state 0).
        if (beingHit == 1 && playerAction == -18 && foes[index].extraC == 0) {
            beingHit = 0; // 取消受击状态
            playerAction = 2;
        }
        
        if(playerAction == -7 && heroSprite.x-foes[index].x <= -heroSprite.frameRects[0][2]) {
        }
        
        if(playerAction == -8 && heroSprite.x-foes[index].x-foes[index].frameRects[0][2] >= 10) {
        }

        // The pose picked depends on which side the enemy stands; updateStage runs the defeat
        // sequence that follows.
        if(heroHealth <= 0 && !playerDefeated) {
            if(foes[index].x < heroSprite.x) {
                playerAction = -6; // 设置玩家失败状态
            } else {
                playerAction = -5; // 设置玩家失败状态
            }
            playerDefeated = true; // 标记玩家失败
            heroSprite.frame = 22; // 设置玩家死亡帧
        }
    }

    /**
     * Counts the hero's hits on one enemy and runs its death. Each frame in which the hero
     * overlaps it on attack frame 7, 8, 10 or 13 adds one hit, up to 10. A full light attack shows
     * frames 7, 8 and 10 for two frames each, so it can land up to 6 hits, and two swings finish
     * an enemy.
     */
    private void updateEnemyHit(Sprite[] foes, int index) {
        if (foes == null) {
        } else {
            try {
                if(heroSprite.collidesWith(foes[index])) {
                    switch (heroSprite.frame) {
                        case 7:
                        case 8:
                        case 10:
                        case 13:
                            if(foes[index].extraA < 10) {
                                ++foes[index].extraA;
                            }
                            break;
                    default:
                    }
                }
                if(foes[index].extraA >= 10) {
                    foes[index].extraC = 2;
                }
                
                // Dying: extraA keeps rising and the enemy's visibility flips every 3 counts.
                // checkPlayerHit runs the same block in the same frame, so extraA rises by 2 per
                // frame and the blink from 10 to 31 takes about ten frames. Whichever call passes
                // 30 first counts the kill once and sets state -1.
                if(foes[index].extraC == 2) {
                    ++foes[index].extraA;
                    if(foes[index].extraA/3%2 == 0) {
                        foes[index].visible = false;
                    } else {
                        foes[index].visible = true;
                    }
                    if(foes[index].extraA > 30) {                   
                        foes[index].visible = false;
                        ++killCount;
                        foes[index].extraC = -1;
                        foes[index].extraA = 0;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * This is the heavy-attack launch check: hero frame 18 while the hero is above the enemy
     * (smaller y) and overlapping it, on an enemy not yet killed (extraC -1). Facing right adds 3
     * to extraA and facing left adds 1. Either way the enemy enters state -2 and shows frame 12.
     */
    private void checkPlayerHit(Sprite[] foes, int index) {
        if (foes == null) {
        } else {
            try {
                if(heroSprite.extraD == 0) {
                    // Facing right, the hero must be above the enemy and overlap it horizontally.
                    // Frame 18 lasts two frames, but the hit lands once, because the launched
                    // state is excluded on the second.
                    if(heroSprite.y < foes[index].y &&
                           (heroSprite.x+heroSprite.frameRects[heroSprite.frame][2]) >= foes[index].x && 
                              heroSprite.x < (foes[index].x+foes[index].frameRects[foes[index].frame][2]) && foes[index].extraC != -2 && foes[index].extraC != -1) {
                        switch (heroSprite.frame) {
                        case 18: 
                            hitY = foes[index].y;                
                            if(foes[index].extraA < 10) {
                                foes[index].extraA += 3; 
                            }
                            foes[index].extraC = -2; 
                            foes[index].frame = 12; 
                            break;
                        default:
                        }
                    }
                } else if(heroSprite.extraD == 1) {
                    if(heroSprite.x < (foes[index].x + foes[index].frameRects[foes[index].frame][2]) && 
                           (heroSprite.x + heroSprite.frameRects[heroSprite.frame][2]) > foes[index].x && 
                              heroSprite.y < foes[index].y && foes[index].extraC != -2 && foes[index].extraC != -1) {
                        switch (heroSprite.frame) {
                        case 18: 
                            hitY = foes[index].y;
                            if(foes[index].extraA < 10) {
                                ++foes[index].extraA; 
                            }
                            foes[index].extraC = -2; 
                            foes[index].frame = 12;
                            break;
                        default:
                        }
               
                    } 
                }
                if(foes[index].extraA >= 10) {
                    foes[index].extraC = 2; 
                }
                if(foes[index].extraC == 2) {
                    ++foes[index].extraA;
                    if(foes[index].extraA/3%2 == 0) {
                        foes[index].visible = false;
                    } else {
                        foes[index].visible = true;
                    }
                    if(foes[index].extraA > 30) {
                        foes[index].visible = false;
                        ++killCount;
                        foes[index].extraC = -1;
                        foes[index].extraA = 0;
                    }
                }
                // The enemy's launch arc has the same shape as the hero's knockback. bounceStep
                // rises every second frame. The enemy rises 13 px and then 2 px per frame and falls
                // 4 px per frame for bounceStep 4 to 6. At 7, y is reset to hitY (stored when the
                // blow landed) and the enemy walks again.
                if(foes[index].extraC == -2) {
                    ++foes[index].bounceTick;
                    if(foes[index].bounceTick%2 == 0) {
                        ++foes[index].bounceStep;
                    }
                    if(foes[index].bounceStep == 1) {
                        foes[index].y -= 12;
                    }
                    if(foes[index].bounceStep < 3) {
                        foes[index].y -= foes[index].bounceStep;
                    } else if(foes[index].bounceStep >= 4) {
                        foes[index].y += 4;
                    }
                    if(foes[index].bounceStep > 6) {
                        foes[index].extraC = 0;
                        foes[index].y = hitY;
                        foes[index].bounceStep = 0;
                    }
                }                
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Runs the stage script once per frame. Each step fires when killCount reaches a threshold
     * (column 0 of stageProgress plus or minus an offset) at the expected step. It then advances
     * the step, clears the wave, resets scrollX and sceneReady so the hero must scroll half a
     * screen again, and spawns the next wave. A cleared stage sets stageDone, and walking past the
     * right edge loads the next room with full health. The arrow, the defeat exit and the end exit
     * are handled here too.
     */
    private void updateStage() {
        // Stage one, base 3. The opening foe1 dies at kill 1; kills 1–5 bring a foe2, a foe2, a
        // foe1, a foe2 and a foe2, and kill 6 clears the stage. Each threshold equals the number
        // of enemies spawned so far, so the next wave always waits for the last one to die.
        if (stage == 1) {
            if (killCount == stageProgress[0][0]-2 && stageProgress[0][1] == 0) { 
                enemies = null;
                scrollX = 0;
                sceneReady = false;
                stageProgress[0][1] = 1;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[0][0]-1 && stageProgress[0][1] == 1) { 
                stageProgress[0][1] = 2;
                scrollX = 0;
                sceneReady = false;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[0][0] && stageProgress[0][1] == 2) { 
                stageProgress[0][1] = 3;
                scrollX = 0;
                sceneReady = false;
                enemies = null;
                spawnFoeOne();
            }
            if (killCount == stageProgress[0][0]+1 && stageProgress[0][1] == 3) { 
                stageProgress[0][1] = 4;
                scrollX = 0;
                sceneReady = false;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[0][0]+2 && stageProgress[0][1] == 4) { 
                stageProgress[0][1] = 5;
                scrollX = 0;
                sceneReady = false;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[0][0]+3 && stageProgress[0][1] == 5) { 
                stageDone = true;
                stageProgress[0][1] = 6;
                enemies = null;
                sceneReady = false;
            }
        }
        // Leaving stage one: the room's sprites go, the stage-two pair is spawned, health refills
        // and the hero restarts at x 0. The stage-two block below runs in the same frame, but with
        // killCount at 0 none of its steps fire.
        if (stageDone && stage == 1 && heroSprite.x >= screenWidth) {
            scrollX = 0;
            sceneReady = false;
            roomImage = null;
            potSprite = null;
            backImage = null;
            sprites = null;
            spawnFoePair();
            stage = 2;
            heroHealth = 81;
            heroSprite.x = 0;
            stageDone = false;
            killCount = 0;
        }
        // Stage two, base 3. Kill 2 brings one foe2. Kill 3 spawns nothing until the hero has
        // scrolled half a screen again and then brings a foe1. Kill 4 starts the lift sequence:
        // the step counter shows the passcode text each frame until it reaches 30, then switches
        // to keypad entry (-1).
        if (stage == 2) {
            if (killCount == stageProgress[1][0]-1 && stageProgress[1][1] == 0) { 
                stageProgress[1][1] = 1;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[1][0] && stageProgress[1][1] == 1) { 
                stageProgress[1][1] = 2;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
            }
            if (killCount == stageProgress[1][0] && stageProgress[1][1] == 2 && scrollX >= screenWidth/2) { 
                scrollX = 0;
                stageProgress[1][1] = 3;
                sceneReady = false;
                spawnFoeOne();
            }
            if (killCount == stageProgress[1][0]+1 && stageProgress[1][1] >= 3) {
                ++stageProgress[1][1];
                enemies = null;
                sceneReady = false;
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.setFont(font);
                if(stageProgress[1][1] < 30) {
                    bufferGraphics.drawString("电梯密码为1231", (screenWidth - font.stringWidth("电梯密码为1231"))/2, screenHeight/2, 0);
                } else {
                    stageProgress[1][1] = -1;
                }

            }

            // Once the lift is unlocked (-2), standing inside its span less 10 px on each side at
            // y 81 or less moves to stage three; the hero's top limit is 75. Between 82 and 90 the
            // lift shows frame 1.
            if(stageProgress[1][1] == -2 && (heroSprite.x >= liftSprite.x +10 && heroSprite.x < (liftSprite.x+liftSprite.frameRects[0][2]-10))) {
                if(heroSprite.y <= 81) {
                    scrollX = 0;
                    stage = 3;
                    sceneReady = false;
                    roomImage = null;
                    sprites = null;
                    liftSprite = null;
                    backrenSprites = null;
                    potSprite = null;
                    spawnFoeOne();
                    heroHealth = 81;
                    heroSprite.x = 0;
                    stageDone = false;
                    killCount = 0;
                    return;
                }


                if(heroSprite.y <= 83) {
                    liftSprite.frame = 1;
                } else if(heroSprite.y <= 90) {
                    liftSprite.frame = 1;
                }
            }
        }
        // Stage three, base 4: kills 1, 3, 4 and 5 bring a mixed pair, a foe1, a foe2 and a foe2,
        // and kill 6 clears it.
        if(stage == 3) {
            if (killCount == stageProgress[2][0]-3 && stageProgress[2][1] == 0) {
                stageProgress[2][1] = 1;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoePair();
            }
            if (killCount == stageProgress[2][0]-1 && stageProgress[2][1] == 1) {
                stageProgress[2][1] = 2;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOne();
            }
            if (killCount == stageProgress[2][0] && stageProgress[2][1] == 2) {
                stageProgress[2][1] = 3;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[2][0]+1 && stageProgress[2][1] == 3) {
                stageProgress[2][1] = 4;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[2][0]+2 && stageProgress[2][1] == 4) {
                stageProgress[2][1] = 5;
                stageDone = true;
                enemies = null;
                sceneReady = false;
            }
        }
        if (stageDone && stage == 3 && heroSprite.x >= screenWidth) {
            scrollX = 0;
            sceneReady = false;
            roomImage = null;
            deskSprite = null;
            crowdSprite = null;
            backImage = null;
            sprites = null;
            spawnFoePair();
            stage = 4;
            heroHealth = 81;
            heroSprite.x = 0;
            stageDone = false;
            killCount = 0;
        }

        // Stage four, base 5: kills 2, 4, 5 and 6 bring a mixed pair, a foe1, a foe2 and a foe2,
        // and kill 7 clears it. Its exit check sits inside this block, unlike those of stages one
        // and three.
        if(stage == 4) {
            if (killCount == stageProgress[3][0]-3 && stageProgress[3][1] == 0) {
                stageProgress[3][1] = 1;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoePair();
            }
            if (killCount == stageProgress[3][0]-1 && stageProgress[3][1] == 1) {
                stageProgress[3][1] = 2;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoeOne();
            }
            if (killCount == stageProgress[3][0] && stageProgress[3][1] == 2) {
                stageProgress[3][1] = 3;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[3][0]+1 && stageProgress[3][1] == 3) {
                stageProgress[3][1] = 4;
                sceneReady = false;
                scrollX = 0;
                enemies = null;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[3][0]+2 && stageProgress[3][1] == 4) {
                stageProgress[3][1] = 5;
                stageDone = true;
                enemies = null;
                sceneReady = false;
            }
            if (stageDone && heroSprite.x >= screenWidth) {
                scrollX = 0;
                sceneReady = false;
                roomImage = null;
                room4FloorImage = null;
                sprites = null;
                spawnFoeTwo();
                stage = 5;
                heroHealth = 81;
                heroSprite.x = 0;
                stageDone = false;
                killCount = 0;
            }
        }

        // Stage five, base 6: kills 1, 3, 4 and 6 bring two foe2, a foe1, two foe1 and a mixed
        // pair, and kill 8 clears it.
        if (stage == 5) {
            if (killCount == stageProgress[4][0]-5 && stageProgress[4][1] == 0) {
                stageProgress[4][1] = 1;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwoPair();
            }            
            if (killCount == stageProgress[4][0]-3 && stageProgress[4][1] == 1) {
                stageProgress[4][1] = 2;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOne();
            }
            if (killCount == stageProgress[4][0]-2 && stageProgress[4][1] == 2) {
                stageProgress[4][1] = 3;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOnePair();
            }
            if (killCount == stageProgress[4][0] && stageProgress[4][1] == 3) {
                stageProgress[4][1] = 4;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoePair();
            }
            if (killCount == stageProgress[4][0]+2 && stageProgress[4][1] == 4) {
                stageProgress[4][1] = 5;
                stageDone = true;
                enemies = null;
                sceneReady = false;
            }
            if (stageDone && heroSprite.x >= screenWidth) {
                scrollX = 0;
                sceneReady = false;
                roomImage = null;
                sprites = null;
                spawnFoeOnePair();
                stage = 6;
                heroHealth = 81;
                heroSprite.x = 0;
                stageDone = false;
                killCount = 0;
            }
        }
        // Stage six, base 7: kills 2, 4, 5, 6 and 8 bring a mixed pair, a foe1, a foe2, two foe1
        // and a mixed pair, and kill 10 clears it.
        if(stage == 6) {
            if (killCount == stageProgress[5][0]-5 && stageProgress[5][1] == 0) {
                stageProgress[5][1] = 1;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoePair();
            }
            if (killCount == stageProgress[5][0]-3 && stageProgress[5][1] == 1) {
                stageProgress[5][1] = 2;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOne();
            }
            if (killCount == stageProgress[5][0]-2 && stageProgress[5][1] == 2) {
                stageProgress[5][1] = 3;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[5][0]-1 && stageProgress[5][1] == 3) {
                stageProgress[5][1] = 4;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOnePair();
            }
            if (killCount == stageProgress[5][0]+1 && stageProgress[5][1] == 4) {
                stageProgress[5][1] = 5;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoePair();
            }
            if (killCount == stageProgress[5][0]+3 && stageProgress[5][1] == 5) {
                stageProgress[5][1] = 6;
                stageDone = true;
                enemies = null;
                sceneReady = false;
            }
            if (stageDone && heroSprite.x >= screenWidth) {
                scrollX = 0;
                sceneReady = false;
                roomImage = null;
                sprites = null;
                spawnFoeOnePair();
                stage = 7;
                heroHealth = 81;
                heroSprite.x = 0;
                stageDone = false;
                killCount = 0;
            }
        }
        // Stage seven, base 8: kills 2, 3, 4, 6, 8 and 10 bring a foe1, a foe2, a mixed pair, two
        // foe2, two foe1 and a foe1. Kill 11 swaps the background track for the boss track and
        // spawns the boss. No stageDone is set here; the boss bar ends the game.
        if(stage == 7) {
            if (killCount == stageProgress[6][0]-6 && stageProgress[6][1] == 0) {
                stageProgress[6][1] = 1;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOne();
            }
            if (killCount == stageProgress[6][0]-5 && stageProgress[6][1] == 1) {
                stageProgress[6][1] = 2;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwo();
            }
            if (killCount == stageProgress[6][0]-4 && stageProgress[6][1] == 2) {
                stageProgress[6][1] = 3;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoePair();
            }
            if (killCount == stageProgress[6][0]-2 && stageProgress[6][1] == 3) {
                stageProgress[6][1] = 4;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeTwoPair();
            }
            if (killCount == stageProgress[6][0] && stageProgress[6][1] == 4) {
                stageProgress[6][1] = 5;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOnePair();
            }
            if (killCount == stageProgress[6][0]+2 && stageProgress[6][1] == 5) {
                stageProgress[6][1] = 6;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                spawnFoeOne();
            }
            if (killCount == stageProgress[6][0]+3 && stageProgress[6][1] == 6) {
                stageProgress[6][1] = 7;
                sceneReady = false;
                enemies = null;
                scrollX = 0;
                releaseMusic(MUSIC_BACK);
                spawnBossTwo();
                createMusic(MUSIC_BOSS);
            }
        }

        // The right arrow shows at the start of each wave's scroll (scrollX under 10) and after a
        // stage is cleared. It shifts 1 px every 4 frames.
        if (scrollX < 10 || stageDone) {
            if(arrowImage == null) {
                arrowImage = loadImage("arrow");
            }
            if(tick/4%2 == 0) {
                bufferGraphics.drawImage(arrowImage, screenWidth -arrowImage.getWidth()-3, 5, 0);
            } else {
                bufferGraphics.drawImage(arrowImage, screenWidth -arrowImage.getWidth()-2, 5, 0);
            }
        }
        
        // Defeat: the defeat track replaces the others and plays during the first 12 counted
        // frames. heroSprite.extraA counts the frames: below 20 the hero blinks every 3, from 20
        // he is hidden under the game-over curtain, and at 40 (3.2 s at 80 ms) the level is
        // cleared and the title shown.
        if (playerDefeated) {
            releaseMusic(MUSIC_BACK);
            releaseMusic(MUSIC_BOSS);
            createMusic(MUSIC_OVER);
            if(heroSprite.extraA < 12) {
                playMusic(MUSIC_OVER);
            }
            ++heroSprite.extraA;
            if (heroSprite.extraA < 20) {
                if (heroSprite.extraA/3%2 == 0) {
                    heroSprite.visible = false;
                } else {
                    heroSprite.visible = true;
                }
            } else {
                if(heroSprite.extraA >= 40) {
                    drawGameOver();
                    clearLevelData();
                    canPaint = false; 
                    screenState = stateTitle; // 返回主菜单
                    subMenuMode = 0; // 设置子菜单模式为0
                    return;
                } else {
                    heroSprite.visible = false; // 设置玩家为不可见
                    drawGameOver();
                }
            }
        }
        if(bossHealthBar <= 0 && bossHealthBar <-80) {
            bossHealthBar = 82;
            clearLevelData();
            canPaint = false; 
            screenState = stateTitle;
            subMenuMode = 0;
            return;
        }        
    }

    // 粉色描边文字
    public void drawOutlinedText(Graphics graphics, String text, int x, int y, int reserved1, int reserved2) {
        // The text is drawn four times in pink, one pixel left, right, up and down, and then once
        // in white at (x, y), which gives a 1-px outline. The colour is left white afterwards.
        graphics.setColor(0xF64281); // 粉色描边
        // 绘制描边
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);

        // 绘制文字
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Stage-seven boss step. The boss walks in until its right edge is 4 px inside the screen,
     * then stands and counts bossTimer; at 15 it fires the ball toward the centre at 15 px per
     * frame. Waits of 50 frames separate the vertical moves set by bossPhase. After enough hits
     * updateBossHealthBar sends it charging off one side, and it walks back in from there. Hits
     * are checked both ways, and the boss track is kept playing.
     */
    private void updateBoss() {
        if(bossSprite != null) {
            ++bossSprite.extraB;
            if(!(quitting || helpOpen || soundMenuOpen)) {
                if(bossSprite.dx == 0) {
                    ++bossTimer;
                }
            }
            // Walk frames 0–2, three frames each, while the boss moves horizontally; stopping sets
            // frame 0.
            if(bossSprite.dx != 0) {
                bossSprite.frame = bossSprite.extraB/3%3;
            }
            if(bossSprite.x <= (screenWidth-bossSprite.frameRects[0][2]-4) && bossSprite.dx == -2) {
                bossSprite.dx = 0;
                bossSprite.frame = 0;
            }
            // bossTimer resets at each phase change, so a shot comes 15 frames into every standing
            // period. The ball starts on the side facing the centre: 16 px left of the boss when
            // it stands in the right half, and 52 px right of its x otherwise.
            if(bossTimer == 15) {
                if(bossSprite.x > screenWidth/2) {
                    ballSprite.visible = true;
                    ballSprite.x = bossSprite.x - 16;
                    ballSprite.y = bossSprite.y +16;
                    ballSprite.dx = -15;
                } else {
                    ballSprite.visible = true;
                    ballSprite.x = bossSprite.x + 52;
                    ballSprite.y = bossSprite.y +16;
                    ballSprite.dx = 15;
                }
            }
            if(ballSprite != null && ballSprite.dx != 0) {
                if(!(quitting || helpOpen || soundMenuOpen)) {
                   ballSprite.move();
                }
                if(ballSprite.dx > 0) {
                    ballSprite.paint(bufferGraphics);
                } else {
                    ballSprite.paintRotated(bufferGraphics, 3);
                }
            }

            if(bossSprite.x < -80) {
                bossSprite.dx = 2;
                bossSprite.extraD = 1; 
            }
            if(bossSprite.x >= 0 && bossSprite.dx == 2 && bossSprite.x <= 5) {
                bossSprite.dx = 0;
            }
            if(bossSprite.x >= screenWidth+50 && bossSprite.dx == 6) {
                bossSprite.dx = -2;
                bossSprite.extraD = 0;
            }
            if(bossSprite.x <= (screenWidth-bossSprite.frameRects[bossSprite.frame][2]-4) && bossSprite.dx == -2) {
                bossSprite.dx = 0;
            }
            // Rises and returns measure the feet as y + 50 (155, then 145, then 155 again); the
            // floor uses y plus the frame height (175). From y 120 the feet are at 170, so the
            // first rise takes about 15 frames.
            if(bossTimer > 50 && bossSprite.dy == 0 && bossPhase < 2) {
                bossSprite.dy = -1;
                bossTimer = 0;
            }
            if((bossSprite.y+50+bossSprite.dy) <= 155 && bossSprite.dy == -1 && bossPhase == 0) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 1;
            }
            if((bossSprite.y+50+bossSprite.dy) <= 145 && bossSprite.dy == -1 && bossPhase == 1) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 2;
            }
            if(bossTimer > 50 && bossPhase == 2) {
                bossSprite.dy = 1;
                bossTimer = 0;
                bossPhase = 3;
            }
            if((bossSprite.y+50+bossSprite.dy) >= 155 && bossSprite.dy == 1 && bossPhase == 3) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 4;
            }
            if(bossTimer > 50 && bossPhase == 4) {
                bossSprite.dy = 1;
                bossTimer = 0;
                bossPhase = 5;
            }
            if((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]+bossSprite.dy) >= 175 && bossPhase == 5 && bossSprite.dy == 1) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 6;
            }
            if(bossTimer > 50 && bossPhase == 6) {
                bossTimer = 0;
                bossPhase = 0;             
            }
            // Whenever the feet would reach 175 the boss is sent upward, even outside phase 5.
            if((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]+bossSprite.dy) >= 175) {
                bossSprite.dy = -1;
            }

            // 与BOSS同一水平线相撞时撤回本次移动
            if(Math.abs(heroSprite.y+heroSprite.frameRects[0][3]-12 - (bossSprite.y +bossSprite.frameRects[bossSprite.frame][3])) < 4 && heroSprite.collidesWith(bossSprite)) {
                heroSprite.x += heroSprite.dx;
                int stepX = heroSprite.dx;
                if(Math.abs(heroSprite.y+heroSprite.frameRects[0][3]-12 - (bossSprite.y +bossSprite.frameRects[bossSprite.frame][3])) < 4 && heroSprite.collidesWith(bossSprite)) {
                    heroSprite.x -= stepX;
                    heroSprite.dx = 0; 
                }
            }

            // Each frame in which the hero overlaps the boss on attack frame 7, 8, 10, 13 or 18
            // counts one hit. updateBossHealthBar turns every 4 hits into 5 damage.
            if(heroSprite.collidesWith(bossSprite)) {
                switch (heroSprite.frame) {
                    case 7:
                    case 8:
                    case 10:
                    case 13:
                    case 18:
                        ++bossHitCount;
                        break;
                    default:
                }
            }
            // The ball hits only when it is also within 10 px of the hero's mid-height. It then
            // disappears and costs 10, and stays hidden until the next shot makes it visible.
            if(ballSprite != null && ballSprite.collidesWith(heroSprite) && Math.abs(ballSprite.y-(heroSprite.y+heroSprite.frameRects[0][3]/2)) < 10) {
                ballSprite.visible = false;
                heroHealth -= 10;
            }
            // Body contact costs 1 per frame while the two centres are within 3 px vertically and
            // 10 px horizontally.
            if(bossSprite.collidesWith(heroSprite) && Math.abs((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]/2)-
                                                                   (heroSprite.y+(heroSprite.frameRects[0][3]-12)/2)) < 3
                   && Math.abs((bossSprite.x+bossSprite.frameRects[bossSprite.frame][2]/2) - 
                                  (heroSprite.x+heroSprite.frameRects[0][2]/2)) < 10) {
                --heroHealth;
            }

            if(heroHealth <= 0) {
                playerDefeated = true;
                playerAction = -5;
                heroSprite.frame = 22;
            }
            // The boss track is asked to play every frame. The quit menu releases it, and resuming
            // creates it again.
            playMusic(MUSIC_BOSS);
            bossSprite.move();
            if(bossSprite.extraD == 0) {
                bossSprite.paint(bufferGraphics);
            } else if(bossSprite.extraD == 1) {
                bossSprite.paintRotated(bufferGraphics, 3);
            }
        }
    }

    /**
     * This boss routine waits 80 frames and has a gun flash. It needs bossGunSprite and
     * bossSmokeSprite, which spawnBoss creates and spawnBossTwo does not.
     */
    private void updateBossStage2(){
        if(bossSprite != null) {
            if(!(quitting || helpOpen || soundMenuOpen)) {
                ++bossTimer;
            }
            ++bossSprite.extraB;
            // The gun shows while bossTimer is 31–39 and the boss stands on screen, on the side
            // facing the centre; it fires at 36.
            if(bossTimer > 30 && bossTimer < 40 && bossSprite.x >= 0 && 
                   bossSprite.x < (screenWidth-50) && bossSprite.dx == 0) {
                if(bossSprite.x > screenWidth/2) {
                    bossGunSprite.x = bossSprite.x - 15 ;
                    bossGunSprite.y = bossSprite.y + 15;
                    bossGunSprite.paint(bufferGraphics);
                    if(bossTimer == 36) {
                        ballSprite.visible = true;
                        ballSprite.x = bossGunSprite.x +4;
                        ballSprite.y = bossGunSprite.y;
                        ballSprite.dx = -15;
                    }                   
                } else {
                    bossGunSprite.x = bossSprite.x + 30;
                    bossGunSprite.y = bossSprite.y +16;
                    bossGunSprite.paintRotated(bufferGraphics, 3);
                    if(bossTimer == 36) {
                        ballSprite.visible = true;
                        ballSprite.x = bossGunSprite.x +32;
                        ballSprite.y = bossGunSprite.y;
                        ballSprite.dx = 15;
                    }
                }
            }
            if(ballSprite != null && ballSprite.dx != 0) {
                if(!(quitting || helpOpen || soundMenuOpen)) {
                   ballSprite.move();
                }
                if(ballSprite.dx > 0) {
                    ballSprite.paint(bufferGraphics);
                } else {
                    ballSprite.paintRotated(bufferGraphics, 3);
                }
            }

            // Return walks: from the left the boss stops at x 0–5 and faces right. From the right
            // it must first pass screenWidth + 100 at 6 px per frame, then walks back at 2 px per
            // frame and stops 4 px inside the right edge.
            if(bossSprite.x < -80) {
                bossSprite.dx = 2;
            }
            if(bossSprite.x >= 0 && bossSprite.dx == 2 && bossSprite.x <= 5) {
                bossSprite.dx = 0;
                bossSprite.extraD = 1;
            }

            if(bossSprite.x >= screenWidth+100 && bossSprite.dx == 6) {
                bossSprite.dx = -2;
            }
            if(bossSprite.x <= (screenWidth-bossSprite.frameRects[bossSprite.frame][2]-4) && bossSprite.dx == -2) {
                bossSprite.dx = 0;
                bossSprite.extraD = 0;
            }
            if(bossTimer > 80 && bossSprite.dy == 0 && bossPhase < 2) {
                bossSprite.dy = -1;
                bossTimer = 0;
            }
            if((bossSprite.y+50+bossSprite.dy) <= 155 && bossSprite.dy == -1 && bossPhase == 0) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 1;
            }
            if((bossSprite.y+50+bossSprite.dy) <= 145 && bossSprite.dy == -1 && bossPhase == 1) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 2;
            }
            if(bossTimer > 80 && bossPhase == 2) {
                bossSprite.dy = 1;
                bossTimer = 0;
                bossPhase = 3;
            }
            if((bossSprite.y+50+bossSprite.dy) >= 155 && bossSprite.dy == 1 && bossPhase == 3) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 4;
            }
            if(bossTimer > 80 && bossPhase == 4) {
                bossSprite.dy = 1;
                bossTimer = 0;
                bossPhase = 5;
            }
            if((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]+bossSprite.dy) >= 175 && bossPhase == 5 && bossSprite.dy == 1) {
                bossSprite.dy = 0;
                bossTimer = 0;
                bossPhase = 6;
            }
            if(bossTimer > 80 && bossPhase == 6) {
                bossTimer = 0;
                bossPhase = 0;
            }
            if((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]+bossSprite.dy) >= 175) {
                bossSprite.dy = -1;
            }
            if(!(quitting || helpOpen || soundMenuOpen)) {
                 bossSprite.move();
            } 
            // Smoke sits 9 px above the boss's feet: 6 px in from its x when it is drawn mirrored,
            // and 30 px in from its right edge when it is drawn normally.
            if(bossSprite.dx > 0) {
                bossSprite.paintRotated(bufferGraphics, 3);
                ++bossSmokeSprite.extraB;
                bossSmokeSprite.frame = bossSmokeSprite.extraB /6%3;
                bossSmokeSprite.x = bossSprite.x + 6;
                bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9;
                bossSmokeSprite.paintRotated(bufferGraphics, 3);
            } else if(bossSprite.dx < 0) {
                bossSprite.paint(bufferGraphics);
                ++bossSmokeSprite.extraB;
                bossSmokeSprite.frame = bossSmokeSprite.extraB /6%3;
                bossSmokeSprite.x = bossSprite.x + bossSprite.frameRects[bossSprite.frame][2] -30;
                bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9; 
                bossSmokeSprite.paint(bufferGraphics);
             } else if(bossSprite.dx == 0) {
                 if(bossSprite.extraD == 1) {
                     bossSprite.paintRotated(bufferGraphics, 3);
                     bossSmokeSprite.x = bossSprite.x + 6;
                     bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9;
                     bossSmokeSprite.paintRotated(bufferGraphics, 3);
                 } else if(bossSprite.extraD == 0) {
                     bossSprite.paint(bufferGraphics);
                     bossSmokeSprite.x = bossSprite.x + bossSprite.frameRects[bossSprite.frame][2] -30;
                     bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9;
                     bossSmokeSprite.paint(bufferGraphics);
                 }
             }

            if(bossSprite.dy != 0) {
                if(bossSprite.extraD == 0) {
                    ++bossSmokeSprite.extraB;
                    bossSmokeSprite.frame = bossSmokeSprite.extraB /6%3;
                    bossSmokeSprite.x = bossSprite.x + bossSprite.frameRects[bossSprite.frame][2] -30;
                    bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9;
                    bossSmokeSprite.paint(bufferGraphics);
                } else if(bossSprite.extraD == 1) {
                    ++bossSmokeSprite.extraB;
                    bossSmokeSprite.frame = bossSmokeSprite.extraB /6%3;
                    bossSmokeSprite.x = bossSprite.x + 6;
                    bossSmokeSprite.y = bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]-9;
                    bossSmokeSprite.paintRotated(bufferGraphics, 3);
                }
            }
            // 与BOSS同一水平线相撞时撤回本次移动
            if(Math.abs(heroSprite.y+heroSprite.frameRects[0][3]-12 - (bossSprite.y +bossSprite.frameRects[bossSprite.frame][3])) < 4 && heroSprite.collidesWith(bossSprite)) {
                heroSprite.x += heroSprite.dx;
                int stepX = heroSprite.dx;
                if(Math.abs(heroSprite.y+heroSprite.frameRects[0][3]-12 - (bossSprite.y +bossSprite.frameRects[bossSprite.frame][3])) < 4 && heroSprite.collidesWith(bossSprite)) {
                    heroSprite.x -= stepX;
                    heroSprite.dx = 0; 
                }
            }

            // This routine counts frames 10, 16, 17 and 18 as hits, and its ball costs 2.
            if(heroSprite.collidesWith(bossSprite)) {
                switch (heroSprite.frame) {
                    case 10:
                    case 16:
                    case 17:
                    case 18:
                        ++bossHitCount;
                        break;
                    default:
                }
            }

            if(ballSprite != null && ballSprite.collidesWith(heroSprite) && Math.abs(ballSprite.y-(heroSprite.y+(heroSprite.frameRects[0][3]-12)/2)) < 10) {
                ballSprite.visible = false;
                heroHealth -= 2;
            }

            if(bossSprite.collidesWith(heroSprite) && Math.abs((bossSprite.y+bossSprite.frameRects[bossSprite.frame][3]/2)-(heroSprite.y+(heroSprite.frameRects[0][3]-12)/2)) < 3
                   && Math.abs((bossSprite.x+bossSprite.frameRects[bossSprite.frame][2]/2) - (heroSprite.x+heroSprite.frameRects[0][2]/2)) < 10) {
                --heroHealth;
            }

            if(heroHealth <= 0) {
                playerDefeated = true;
                playerAction = -5;
                heroSprite.frame = 35;
            }
            playMusic(MUSIC_BOSS);
        }
    }

    /**
     * Turns the boss's hit count into damage and draws its bar. More than 3 counted hits take 5
     * health and send the boss charging at 6 px per frame away from the hero's half; a hero
     * exactly at the centre leaves dx unchanged. The bar is 82 px wide at the top right, 30 px
     * down. Example: 82 − 17 × 5 = −3, so the 17th penalty ends the fight.
     */
    private void updateBossHealthBar() {
        if (bossSprite == null) {
        } else {
            if (bossHitCount > 3) {
                bossHealthBar -= 5; // 减少Boss血量
                bossHitCount = 0; // 重置受击计数
                if(heroSprite.x > (screenWidth/2)) {
                    bossSprite.dx = -6;
                } else if(heroSprite.x < (screenWidth/2)) {
                    bossSprite.dx = 6; 
                }
            }
            if (bossHealthBar > 0) {
                // 绘制Boss血量条
                bufferGraphics.setColor(239, 223, 190);
                bufferGraphics.drawRect(screenWidth-84, 30, 82, 4);
                bufferGraphics.setColor(250, 25, 78); 
                bufferGraphics.fillRect(screenWidth-83, 31, bossHealthBar, 3); 
            }
            // From here drawScene skips updatePlayer, the hero bar and the boss update, and the
            // cutscene takes over, with the clear track in place of the boss track.
            if (bossHealthBar <= 0) {
                endingStarted = true;
                heroSprite.dx = 0;
                scrollX = 0;
                releaseMusic(MUSIC_BOSS);
                createMusic(MUSIC_PASS);
                playMusic(MUSIC_PASS);
            }
        }
    }

    /**
     * Ending pose for the first 50 dialogue frames: the standing frame at y 87, drawn mirrored
     * when the hero is in the right half, so he faces the boss coming from the left. dx was zeroed
     * when the ending began.
     */
    private void drawEndingHero() {
        if (endingStarted && endingTimer < 50) {
            heroSprite.frame = 14;
            heroSprite.y = 87;
            if(heroSprite.x >= screenWidth/2) {
                heroSprite.move();
                heroSprite.paintRotated(bufferGraphics, 3);
            } else {
                heroSprite.move();
                heroSprite.paint(bufferGraphics);
            }
        }     
    }

    /**
     * Runs the ending scene. The boss re-enters at 4 px per frame from the side away from the
     * hero's half, stops on screen and starts endingTimer. Three speech boxes follow: the boss's
     * plea with portrait until 25, the hero's reply at the bottom until 50 and a last plea until
     * 80. From 50 the hero walks 2 px per frame toward the boss, stops within reach and swings,
     * and from the tenth frame in reach drawEnding runs.
     */
    private void drawPortraitDialog() {
        if (!endingStarted) {
        } else {
            bossSprite.visible = true;
            bossSprite.frame = 5;
            bossSprite.dy = 0;
            if(heroSprite.x >= screenWidth/2 && endingState == -1) {
                bossSprite.x = -65;
                bossSprite.dx = 4;
                endingState = 0;
            } else if(heroSprite.x < screenWidth/2 && endingState == -1) {
                bossSprite.x = screenWidth+65;
                bossSprite.dx = -4;
                endingState = 1;
            }
            if(bossSprite.x >= 0 && endingState == 0) {
                bossSprite.dx = 0;
            }
            if(bossSprite.x < (screenWidth-65) && endingState == 1) {
                bossSprite.dx = 0;
            }
            bossSprite.move();

            if(endingState == 0) {
                bossSprite.paintRotated(bufferGraphics, 3);
            } else if(endingState == 1) {
                bossSprite.paint(bufferGraphics);
            }

            if(bossSprite.dx == 0) {
                ++endingTimer;
                if(portraitImage == null) {
                    portraitImage = loadImage("renwutouxiang");
                }
                if(endingTimer < 25) {
                    // The clip is a 41 × 35 window at the top right. Drawing the sheet at
                    // (screenWidth − 91, −36) shows its region starting at x 50 and y 36 in that
                    // window.
                    bufferGraphics.setClip(screenWidth-41, 0, 41, 35);
                    bufferGraphics.drawImage(portraitImage, screenWidth-91, -36, 0);
                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRoundRect(3, 3, 120, 100, 10, 10);
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.setFont(font);
                    bufferGraphics.drawString("你放过我吧，", 5, 5, 0);
                    bufferGraphics.drawString("只要你不杀我", 5, 6+lineHeight, 0);
                    bufferGraphics.drawString("，我什么条件", 5, 7+2*lineHeight, 0);
                    bufferGraphics.drawString("都答应你！...", 5, 8+3*lineHeight, 0);
                    bufferGraphics.drawRoundRect(3, 3, 120, 100, 10, 10);  
                } else if(endingTimer < 50) {
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRoundRect(47, screenHeight-120, 120, 100, 10, 10);
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.setFont(font);
                    bufferGraphics.drawString("放过你？...", 50, screenHeight-120+2, 0);
                    bufferGraphics.drawString("你杀了我男朋", 50, screenHeight-120+3+lineHeight, 0);
                    bufferGraphics.drawString("友，我是绝对", 50, screenHeight-120+4+2*lineHeight, 0);
                    bufferGraphics.drawString("不会放过你...", 50, screenHeight-120+5+3*lineHeight, 0);
                    bufferGraphics.drawRoundRect(47, screenHeight-120, 120, 100, 10, 10);
                    bufferGraphics.drawImage(floorImage, 0, screenHeight-floorImage.getHeight(), 0);
                } else if(endingTimer < 80) {
                    bufferGraphics.setClip(screenWidth-41, 0, 41, 35); 
                    bufferGraphics.drawImage(portraitImage, screenWidth-91, -36, 0);
                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRoundRect(3, 3, 120, 60, 10, 10);
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.setFont(font);
                    bufferGraphics.drawString("不不...", 5, 5, 0);
                    bufferGraphics.drawString("你不要过来....", 5, 6+lineHeight, 0);
                    bufferGraphics.drawRoundRect(3, 3, 120, 60, 10, 10);
                }               
                if(endingTimer > 50) {
                    if(endingState == 0) {
                        ++heroSprite.extraB;
                        if(endingIndex == 0) {
                            heroSprite.dx = -2;
                            heroSprite.frame = heroSprite.extraB/3%6;
                        }
                        heroSprite.move();
                        heroSprite.paintRotated(bufferGraphics, 3);
                        if(heroSprite.x <= (bossSprite.x+40)) {
                            ++endingIndex;
                            heroSprite.dx = 0;
                            heroSprite.frame = heroSprite.extraB/2%6+6;
                            if(endingIndex > 9) {
                                drawEnding();
                            }
                        } 
                    } else {
                        ++heroSprite.extraB;
                        if(endingIndex == 0) {
                            heroSprite.dx = 2;
                            heroSprite.frame = heroSprite.extraB/3%6;
                        }

                        heroSprite.move();
                        heroSprite.paint(bufferGraphics);
                        if((heroSprite.x-10) >= bossSprite.x) {
                            ++endingIndex;
                            heroSprite.dx = 0;
                            heroSprite.frame = heroSprite.extraB/2%6+6;
                            if(endingIndex > 9) {
                                drawEnding();
                            }
                        }
                    }
                }
            }
        }
    } 

    /**
     * Play frame, in a fixed order: black fill, the stage's room, the floor strip (hidden in the
     * ending), enemies and hero in depth order, the hero's bar, the boss and its bar, the stage
     * script, the keypad, and then the overlays and the ending on top. updateStage runs after
     * every sprite has moved, so a wave it replaces is first drawn on the next frame.
     */
    private void drawScene(Graphics graphics) {                      
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        switch(stage) {
            case 1:
                drawRoomOne();
                break;
            case 2:
                drawRoomTwo();
                break;
            case 3:
                drawRoomThree();
                break;
            case 4:
                drawRoomFour();
                break;
            case 5:
                drawRoomFive();
                break;
            case 6:
                drawRoomSix();
                break;
            case 7:
                drawRoomSeven();
                break;
            default:
                break;
        }

        if(foe2Image == null) {
        }
        // The floor strip is shared with room one and kept for the ending dialogue, which draws it
        // again.
        if(floorImage == null) {
            floorImage = loadImage("rentou");
        }
        if(!endingStarted) {
            bufferGraphics.drawImage(floorImage, 0, screenHeight-floorImage.getHeight(), 0);
        } 
        if(heroSprite != null && bossSprite != null && !endingStarted) {
            if((heroSprite.y + heroSprite.frameRects[0][3] - 12) - (bossSprite.y + bossSprite.frameRects[bossSprite.frame][3]) < 4 &&
                   Math.abs((heroSprite.y + heroSprite.frameRects[0][3] - 12) - (bossSprite.y + bossSprite.frameRects[bossSprite.frame][3])) < 4) {
            }
        }

        // Only the last enemy's comparison survives the loop, so with a pair the order follows the
        // second enemy. When the hero's y + 12 is below an enemy's top, enemies are drawn first
        // and the hero over them.
        if(enemies != null) {
            for(int index = 0; index < enemies.length; index++) {
                if(heroSprite.y + 12 > enemies[index].y) {
                    drawOrder = 0;
                } else {
                    drawOrder = 1;
                }
            }
        }
        if (drawOrder == 0) {
           updateEnemies(); 
           if (!endingStarted) {
               updatePlayer();
           }            
        } else {
            if (!endingStarted) {
                updatePlayer();
            }
            updateEnemies();
        }

        if (!endingStarted) {
                 drawHpBar();
        }

        // Boss logic runs only when a boss sprite exists and the ending has not begun.
        if(heroSprite != null && bossSprite != null && !endingStarted) {
            if((heroSprite.y + heroSprite.frameRects[0][3] -12) - (bossSprite.y + bossSprite.frameRects[bossSprite.frame][3]) <= -4) {
            } 
            updateBoss();
        }
        if (!endingStarted) {
            updateBossHealthBar();
        }
        updateStage();
        if(openImage != null) {
            // The keypad is centred as a 94 × 66 area, 6 px above the middle. The highlight is a
            // 15 × 13 box on a grid 19 px wide and 17 px high from (51, 79); row 1, column 2 puts
            // it at (89, 96).
            bufferGraphics.drawImage(openImage, (screenWidth-94)/2, (screenHeight-66)/2-6, 0);
            bufferGraphics.setColor(241,243,49);
            bufferGraphics.drawRect(51+selectedColumn*19, 79+selectedRow*17, 15, 13);
        }

        // Overlays come last, so they cover the scene; the help and sound pages fill the screen
        // black.
        if(quitting) {
            drawQuitMenu();
        }
        
        if(soundMenuOpen) {
            drawSoundSettings();
        }
        if(helpOpen) {
            drawHelpScreen();
        }
        drawEndingHero();
        drawPortraitDialog();
        // The background track starts only while the game is still on screen (a defeat or the
        // ending may have switched to the title above), when no defeat, pass or boss track exists
        // and no overlay is open. Boss and defeat music are therefore never joined by it, the quit
        // menu stays silent, and the title gets its own track alone.
        if (screenState == 2 && (overMusic == null && passMusic == null && bossBackMusic == null) && (!quitting && !helpOpen && !soundMenuOpen)) {
            createMusic(MUSIC_BACK);
            playMusic(MUSIC_BACK);
        }
    }

    // 游戏结束动画
    private void drawGameOver() {
        bufferGraphics.setColor(0, 0, 0); // 设置颜色为黑色
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight); // 填充整个屏幕
        
        // Lines close from both edges at 15 px per frame until curtainY reaches screenHeight − 60,
        // which is 165 after 11 frames on a 220 screen. Only then is the text drawn, centred.
        if(curtainY < (screenHeight-60)) {
            curtainY += 15;
        } else {
            bufferGraphics.setColor(234, 156, 108);
            bufferGraphics.setFont(font);
            bufferGraphics.drawString("游 戏 失 败", (screenWidth - font.stringWidth("游 戏 失 败"))/2, (screenHeight-lineHeight)/2, 0); 
        } 
        // Each edge gets two lines one pixel apart in two shades, the same at the top and the
        // bottom.
        bufferGraphics.setColor(234, 156, 108);
        bufferGraphics.drawLine(0, 0+curtainY, screenWidth, 0+curtainY);
        bufferGraphics.setColor(241, 137, 75);
        bufferGraphics.drawLine(0, 0+curtainY+1, screenWidth, 0+curtainY+1);        
        bufferGraphics.drawLine(0, (screenHeight-curtainY-1), screenWidth, (screenHeight-curtainY-1));
        bufferGraphics.setColor(234, 156, 108);
        bufferGraphics.drawLine(0, (screenHeight-curtainY), screenWidth, (screenHeight-curtainY));
    }

    // 结束画面
    private void drawEnding() {
        // First the curtain closes over the full height at 15 px per frame, 15 frames to 225 on a
        // 220 screen. Then the story is wrapped once into helpText and scrolled up 2 px per frame
        // inside a clip band starting at 64 − lineHeight, the row where drawSubtitleScroll starts
        // fading lines in.
        if(curtainY < screenHeight) {
            curtainY += 15;
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight); 
        } else {
            if(helpText == null) {

                String story = "    玛丽最终干掉了黑社会大哥，因为玛丽知道这种人已经无药可救了，放过他只会伤害更多的人。玛丽的男朋友在九泉之下也可以瞑目了。从此之后玛丽走上了一条打黑除恶的曲折道路.....";                
                helpText = wrapText(story, screenWidth - 10, font);   
            }
            bufferGraphics.setColor(0, 0, 0); 
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.setColor(0, 0, 0); 
            bufferGraphics.setClip(0, (124-lineHeight)-60, screenWidth, screenHeight-(124-60));
            textY -= 2;
            drawSubtitleScroll(helpText, 5, textY, textScroll, 20, font);
            bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
            // From textY 200, the story scrolls for 96 frames (about 7.7 s) before the level is
            // cleared and the title returns.
            if(textY < 10) {
                bossHealthBar = 82;
                clearLevelData();
                canPaint = false; 
                screenState = stateTitle;
                subMenuMode = 0;
                return;
            }
        }
        bufferGraphics.setColor(234, 156, 108);
        bufferGraphics.drawLine(0, 0+curtainY, screenWidth, 0+curtainY);
        bufferGraphics.setColor(241, 137, 75);
        bufferGraphics.drawLine(0, 0+curtainY+1, screenWidth, 0+curtainY+1);        
        bufferGraphics.drawLine(0, (screenHeight-curtainY-1), screenWidth, (screenHeight-curtainY-1));
        bufferGraphics.setColor(234, 156, 108);
        bufferGraphics.drawLine(0, (screenHeight-curtainY), screenWidth, (screenHeight-curtainY));

    }   

    /**
     * Draws up to maxLines story rows from y, spaced one font height plus 1 px, and shades each
     * row by its screen y. Rows above 64 − lineHeight are black, rows up to 75 − lineHeight step
     * through greys, the middle is near white, and rows nearing screenHeight − 12 step darker
     * again. On the black background, lines fade in at the top and out at the bottom. The start
     * row is clamped to the list and returned.
     */
    private int drawSubtitleScroll(String[] lines, int x, int y, int scroll, int maxLines, Font textFont) {

        int top = scroll; // 当前滚动位置

        int spacing = 1; // 行间距
        bufferGraphics.setFont(textFont); // 设置字体
        
        // 边界检查
        if (top <= 0) {
            top = 0;
        }
        if (top >= lines.length - 1) {
            top = lines.length - 1;
        }

        // 绘制可见文本行，靠近上下边缘的行颜色渐暗
        for (int line = 0; line < maxLines && line + top < lines.length; ++line) {
            if (y + (line * (font.getHeight() + spacing)) < 64 - lineHeight) {
                bufferGraphics.setColor(0, 0, 0);
            } else if (y + (line * (font.getHeight() + spacing)) < 65 - lineHeight) {
                bufferGraphics.setColor(67, 67, 66);
            } else if (y + (line * (font.getHeight() + spacing)) < 67 - lineHeight) {
                bufferGraphics.setColor(131, 131, 129);
            } else if (y + (line * (font.getHeight() + spacing)) < 69 - lineHeight) {
                bufferGraphics.setColor(148, 147, 146);
            } else if (y + (line * (font.getHeight() + spacing)) < 71 - lineHeight) {
                bufferGraphics.setColor(163, 162, 160);
            } else if (y + (line * (font.getHeight() + spacing)) < 73 - lineHeight) {
                bufferGraphics.setColor(179, 179, 177);
            } else if (y + (line * (font.getHeight() + spacing)) < 75 - lineHeight) {
                bufferGraphics.setColor(197, 196, 192);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12-9-lineHeight) {
                bufferGraphics.setColor(246, 245, 242);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12-7-lineHeight) {
                bufferGraphics.setColor(183, 183, 179);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12-5-lineHeight) {
                bufferGraphics.setColor(152, 152, 150);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12-3-lineHeight) {
                bufferGraphics.setColor(152, 152, 150);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12-1-lineHeight) {
                bufferGraphics.setColor(130, 130, 127);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+1-lineHeight) {
                bufferGraphics.setColor(130, 130, 127);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+3-lineHeight) {
                bufferGraphics.setColor(90, 90, 89);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+5-lineHeight) {
                bufferGraphics.setColor(80, 80, 78);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+7-lineHeight) {
                bufferGraphics.setColor(80, 80, 78);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+9-lineHeight) {
                bufferGraphics.setColor(66, 66, 65);
            } else if (y + (line * (font.getHeight() + spacing)) < screenHeight-12+11-lineHeight) {
                
                bufferGraphics.setColor(66, 66, 65);
            }
            // 绘制文本行
            bufferGraphics.drawString(lines[line + top], x, y + (line * (font.getHeight() + spacing)), 0);
        }
        return top; // 返回当前滚动位置
    }

    /**
     * Draws image flipped left to right, one pixel column at a time. For column c it clips to
     * screen column x + c and draws the image at x − width + 2c, so that column shows image column
     * width − c. It costs one drawImage per column and leaves the clip one column wide, so the
     * caller must set the clip again before drawing anything else.
     */
    private void drawMirroredImage(Graphics graphics, Image image, int x, int y) {
        if (image == null) {
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            for(int column = 0; column < width; column++) {
                graphics.setClip(x+column, y, 1, height);
                graphics.drawImage(image, x-width+2*column, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Shows text as at most two lines near the bottom of the screen. Each line grows one character
     * at a time and stops at the character that makes it wider than screenWidth less two CJK
     * widths (that character stays in the line), at a newline (also kept) or at the end of the
     * text. The second line starts right after the first. Anything beyond two lines is not shown,
     * and empty text draws nothing.
     */
    private void drawSubtitle(String text) {
        if (text.length() == 0) {
        } else {
            bufferGraphics.setFont(font);
            bufferGraphics.setColor(255, 255, 255); // ffffff
            String firstLine = "";
            String secondLine = "";
            try {
                int end = 0;
                while(true) {
                    firstLine = text.substring(0, end + 1);
                    if ((font.stringWidth(firstLine) > screenWidth - 2*chineseCharWidth) || 
                            (end >= text.length() -1) || (text.charAt(end) == 10)) {
                        break;
                    }
                    ++end;
                }
                String rest =  text.substring(end + 1, text.length());
                int restEnd = 0;
                if (rest.length() > 0) {
                    while(true) {
                        secondLine = rest.substring(0, restEnd + 1);
                        if ((font.stringWidth(secondLine) > screenWidth - 2*chineseCharWidth)
                               || (restEnd >= rest.length() -1) || (rest.charAt(restEnd) == 10)) {
                            break;
                        }
                        ++restEnd;
                    }
                } 
            } catch (Exception exception) {
                exception.printStackTrace(); 
            }
            bufferGraphics.drawString(firstLine, 4, screenHeight-50, 0);
            bufferGraphics.drawString(secondLine, 4, screenHeight-lineHeight-4, 0);
        }
    }
    
    public String[] wrapText(String text, int maxWidth, Font textFont) {
        Vector lines = new Vector();
        int length = text.length();
        int lineCount = 0;
        int pos = 0;
        while(true) {
            int width = 0; // 当前行宽度
            int newline = 0;
            int start = pos;
            while(pos < length) {
                if (text.charAt(pos) == 10) {
                    newline = 1;
                    ++pos;
                    break;
                }
                
                String ch = "";
                ch = ch + text.charAt(pos); // 单个字符
                width += textFont.stringWidth(ch); // 加上字符宽度
                if (width > maxWidth) {
                    break;
                }
                
                ++pos;
            }
            
            ++lineCount; 
            if (newline != 0) {
                lines.addElement(text.substring(start, pos-1));
            } else {
                lines.addElement(text.substring(start, pos));
            }
             
            if (pos >= length) {
                String[] result = new String[lineCount];
                lines.copyInto(result);
                return result;
            }
        }
    }

    
}
