import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one stage's play state: the enemy array, the projectile and hit lists, queued effects, HUD
 * bars and the scripted stage triggers. Combat resolution, projectile animation and trigger checks
 * run inside paint(), not update().
 */
public final class GameScreen2 {
    static GameScreen gameScreen;
    static Camera camera;
    static Character player;
    Character[] enemies;
    short[][] spawnData;
    static Random random = new Random();
    static byte stage = 0;
    static int frameCount = 0;
    int respawnTimer;
    static Vector projectiles;
    static Vector playerHits;
    static Vector spriteList;
    boolean stageTriggered;
    public static final byte EVENT_ENTER = 1;
    public static final byte EVENT_REFRESH = 2;
    public static final byte EVENT_LOAD_SPRITES = 3;
    public static final byte EVENT_HIT = 5;
    public static final byte EVENT_PLAYER_STAGE = 6;
    public static final byte EVENT_LOAD_ENEMIES = 7;
    public static final byte EVENT_PLAYER_RESET = 9;
    public static final byte EVENT_FINISH = 10;
    public static final byte EVENT_WAVE = 11;
    public static final byte EVENT_BOSS = 12;
    public static final byte EVENT_CLEAR = 13;
    public static final byte EVENT_PAUSE = 14;
    public static final byte EVENT_RESUME = 15;
    public static final byte EVENT_LOAD = 16;
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_FIRST = 1;
    public static final byte ACTION_SECOND = 2;
    public static final byte ACTION_THIRD = 3;
    public static final byte ACTION_FOURTH = 4;
    public static final byte ACTION_EIGHTH = 8;
    public static final byte ACTION_NINTH = 9;
    public static final byte ACTION_FIFTH = 5;
    public static final byte ACTION_SIXTH = 6;
    public static final byte ACTION_SEVENTH = 7;
    int[][] hitBoxes = new int[2][6];
    static GameScreen2 instance;
    byte previousStage;
    byte nextStage;
    int targetIndex = -1;
    boolean targetFacing;
    int targetX = 0;
    int targetY = 0;
    boolean overlayHidden = false;
    boolean backgroundHidden = false;
    /**
     * Cells in image 61 as x, y, width, height. Row 0 is the player HUD frame and row 5 the boss
     * frame. Rows 1, 3 and 4 match the source rectangles drawHud crops for the HP, MP and EXP bars
     * (y 54 height 4, y 52 height 2, y 62 height 1).
     */
    byte[][] hudLayout = new byte[][]{
        {0, 0, 75, 25},
        {0, 54, 40, 4},
        {0, 58, 40, 4},
        {0, 52, 34, 2},
        {0, 62, 32, 1},
        {0, 26, 75, 26}
    };
    int hpBarWidth = 100;
    int mpBarWidth = 100;
    int expBarWidth = 100;
    int extraCounter;
    static byte[][] roleFrames;
    static byte[][] roleClips;
    static byte[][] shanguangClips;
    static byte[][] shanguangFrames;
    static byte[][] nanxiaorenClips;
    static byte[][] nanxiaorenFrames;
    static byte[][] nvxiaorenClips;
    static byte[][] nvxiaorenFrames;
    static byte[][] wuyaClips;
    static byte[][] wuyaFrames;
    static byte[][] maochongClips;
    static byte[][] maochongFrames;
    static byte[][] hongClips;
    static byte[][] hongFrames;
    static byte[][] dingciClips;
    static byte[][] dingciFrames;
    static byte[][] yaClips;
    static byte[][] yaFrames;
    static byte[][] spriteRects = new byte[][]{
        {0, 0, 28, 38},
        {28, 0, 26, 39},
        {54, 0, 26, 39},
        {80, 0, 31, 38},
        {111, 0, 31, 38},
        {0, 39, 30, 36},
        {30, 39, 31, 34},
        {61, 39, 30, 37},
        {91, 39, 49, 38},
        {0, 75, 29, 37},
        {30, 75, 24, 42},
        {55, 78, 26, 39},
        {81, 82, 59, 35}
    };
    static short[][] enemySpriteRects = new short[][]{
        {0, 0, 28, 29},
        {28, 0, 34, 23},
        {62, 0, 32, 29},
        {94, 0, 27, 23},
        {121, 0, 34, 26},
        {155, 0, 26, 29},
        {0, 29, 17, 16},
        {17, 29, 18, 16},
        {35, 29, 47, 14},
        {82, 29, 25, 21},
        {108, 29, 25, 22}
    };
    int scriptIndex;
    int tick;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ACTIVE = 1;
    short[][] spawnTable = new short[][]{{}};
    /**
     * One flag per entry of the stage script in runStageScript, where 0 means the entry has not
     * finished. The five flags match script cases 0 to 4.
     */
    byte[] stageDone = new byte[]{0, 0, 0, 0, 0};
    String[] textLabels = new String[0];
    int emptyIndex;
    byte[] progress = new byte[0];
    // each method returns early unless its key matches the entry in IntegrityCheck.checksums
    public static int gateKey8 = 17822;
    public static int gateKey9 = 24388;
    public static int gateKey10 = 51951;
    public static int gateKey11 = 11561;
    public static int gateKey12 = 7354;
    public static int gateKey13 = 11429;

    /**
     * The 240 by 320 view given to Camera is the same size that paint and updateProjectiles
     * hard-code, so they must change together.
     */
    public GameScreen2() {
        instance = this;
        gameScreen = GameScreen.instance;
        camera = new Camera(240, 320, this);
        player = new Character(this);
    }

    // entry layout: x, y, frame, type, direction, extra, value
    static Vector pendingEffects = new Vector();

    /**
     * Every effect starts at frame 0. drawEffects advances it one step per call and removes it
     * when its sequence ends. A 0 in slot 4 makes drawEffects draw it mirrored.
     */
    public static void queueEffect(int x, int y, byte type, int param, int param2, int flip) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        pendingEffects.addElement(new int[]{x, y, 0, type, param, param2, flip});
    }

    /**
     * Slots 6 and 7 are read as the hit rectangle's width and height by the collision passes. For
     * types 4, 5, 6 and 7, updateProjectiles overwrites them from the size tables. Slot 8 is the
     * frame counter.
     */
    public static void addProjectile(int x, int y, int type, boolean reverse, int width, int height, int speed, int direction, int timer, Vector vector) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        vector.addElement(new int[]{x, y, type, reverse ? -1 : 1, width, height, speed, direction, timer});
    }

    /**
     * Runs one numbered loading or reset step. Codes not listed do nothing.
     */
    public void handleEvent(int eventType) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        switch(eventType) {
            case 3:
                // Sprite images are cleared on every pass. The shared clip and frame tables load
                // only once, guarded by roleClips being null, and stay in static fields across
                // stages.
                SpriteQueue.clearAllImages();
                if (roleClips == null) {
                    roleClips = loadClips("roleclip.dat");
                    roleFrames = loadFrames("roleframe.dat");
                    shanguangClips = loadClips("shanguangclip.dat");
                    shanguangFrames = loadFrames("shanguangframe.dat");
                    yaClips = loadClips("yaclip.dat");
                    yaFrames = loadFrames("yaframe.dat");
                    SpriteQueue.getImage(47);
                    SpriteQueue.getImage(48);
                    SpriteQueue.getImage(49);
                    SpriteQueue.getImage(32);
                    SpriteQueue.getImage(44);
                    SpriteQueue.getImage(21);
                    SpriteQueue.getImage(51);
                    SpriteQueue.getImage(54);
                    // Stages 2 and 5 are the ones whose script spawns a boss in runStageScript.
                    // Image 24 is the sheet drawWave draws from, and 15 is the one drawStrike
                    // uses.
                    switch(stage) {
                        case 2:
                            SpriteQueue.getImage(24);
                        break;
                        case 5:
                            SpriteQueue.getImage(15);
                        break;
                    }
                }
            break;
            case 4:
                overlayHidden = false;
                backgroundHidden = false;
                // pendingEffects is static and is cleared in place, while the other three lists
                // are replaced with new objects. A reference kept elsewhere to an old list no
                // longer sees new entries.
                pendingEffects.removeAllElements();
                projectiles = new Vector();
                playerHits = new Vector();
                spriteList = new Vector();
            break;
            case 6:
                player.setStage(stage);
            break;
            case 7:
                // stageTriggered is cleared after the new stage loads, so checkStageTrigger does
                // not act on a flag left over from the previous stage.
                loadStage(stage);
                stageTriggered = false;
                player.hidden = false;
            break;
            case 8:
                camera.loadMap(stage);
            break;
            case 9:
                player.reset();
            break;
        }
    }

    /**
     * Advances one logic frame. Enemies freeze while respawnTimer is positive, and the test runs
     * before the decrement. Example: a timer of 1 skips this frame, drops to 0, and enemies run
     * again on the next frame.
     */
    public void update() {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        if (respawnTimer < 1) {
            updateEnemies();
        }
        if (respawnTimer > 0) {
            respawnTimer--;
        }
        // Both lists move before the player updates. Their drawing, hit sizes and culling happen
        // later, in paint, through updateProjectiles.
        moveProjectiles(projectiles);
        moveProjectiles(playerHits);
        player.update();
        // The 40 pixel downward shift is applied before camera.follow runs with the player
        // position.
        if (player.shaking) {
            camera.camY = camera.camY + 20 * 2;
        }
        camera.follow(player.posX, player.posY, player.facingLeft);
        checkStageExit();
    }

    public void moveProjectiles(Vector vector) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
        // Types 0 to 3 move 15 px per step in slot 3's direction, and type 6 moves 6 px. Types 8
        // and 9 also move 6 px up or down each step. Types 4, 5 and 7 are not moved here; their
        // motion comes from the per-frame offset tables in updateProjectiles. Every type that
        // moves also bumps the counter in slot 8, which drives its animation cycle.
        for (int i = vector.size() - 1; i >= 0; i--) {
            int[] entry = (int[]) vector.elementAt(i);
            boolean reverse = entry[3] == -1;
            switch(entry[2]) {
                case 0:
                case 1:
                case 2:
                    entry[0] += (reverse ? -15 : 15);
                    entry[8] += 1;
                break;
                case 3:
                    entry[0] += (reverse ? -15 : 15);
                    entry[8] += 1;
                break;
                case 6:
                    entry[0] += (reverse ? -6 : 6);
                    entry[8] += 1;
                break;
                case 8:
                    entry[0] += (reverse ? -15 : 15);
                    entry[1] += -6;
                    entry[8] += 1;
                break;
                case 9:
                    entry[0] += (reverse ? -15 : 15);
                    entry[1] += 6;
                    entry[8] += 1;
                break;
            }
        }
    }

    public void setHitBoxes(int[][] boxes) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        if (boxes == null) {
            return;
        }
    }

    public void clearHitBoxes() {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        hitBoxes = new int[0][0];
    }

    /**
     * Ends the stage once the player is within 30 px of the map's right edge, but only in game
     * state 11 with no cutscene. Example: 120 tiles of 24 px make a 2880 px map, so the exit fires
     * at posX above 2850. The width is cast to short, so it must stay below 32768.
     */
    public void checkStageExit() {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        if (gameScreen.currentState == 11 && !camera.cutscene) {
            switch(stage) {
                // For stages 0 to 7, nextStage is stage + 1, so the next stage is unlocked and
                // selectedStage advances by one. The scriptIndex of -1 is overwritten by
                // runStageScript while any stageDone entry is still 0.
                case 0:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 1;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 1:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 2;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 2:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 3;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 3:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 4;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 4:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 5;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 5:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 6;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 6:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 7;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 7:
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        previousStage = stage;
                        nextStage = 8;
                        gameScreen.stageUnlocked[nextStage] = 1;
                        gameScreen.selectedStage++;
                        scriptIndex = -1;
                    }
                break;
                case 8:
                    // Stage 8 unlocks nothing and sets stage to 9 instead.
                    if (player.posX > (short) (camera.mapSize[0] * camera.tileSize) - 30) {
                        gameScreen.setState((byte) 12);
                        stage = 9;
                    }
                break;
            }
        }
    }

    /**
     * The passes run in a fixed order: contacts and player hits first, then projectile hits on the
     * player, then the two player-state passes, then targeting. The stage script runs last because
     * it may replace the enemy array with a boss, so every earlier pass this frame works on the
     * old array.
     */
    public void updateCombat() {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        checkContacts();
        checkPlayerHits();
        checkProjectileHits();
        applyCharm();
        blockEnemyHits();
        updateTarget();
        runStageScript();
    }

    /**
     * While the player is in state 20, every enemy overlapping the camera-derived box has canAct
     * cleared and recoverTimer set to player.recoverTime. updateEnemies sets canAct again once
     * recoverTimer is 0 or less. Dead enemies, states 13 and 15, and kinds 2, 5, 6 and 7 are
     * skipped.
     */
    public void applyCharm() {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        if (enemies != null) {
            int c = enemies.length;
            for (int i = 0; i < c; i++) {
                if (enemies[i].hp <= 0 || enemies[i].state == 15 || enemies[i].state == 13 || enemies[i].kind == 5 || enemies[i].kind == 6 || enemies[i].kind == 2 || enemies[i].kind == 7) {
                    continue;
                }
                if (SpriteQueue.rectsOverlap(camera.camX, camera.camY + Camera.viewHeight, Camera.viewWidth, Camera.viewHeight, enemies[i].posX, enemies[i].posY, enemies[i].width, enemies[i].height)) {
                    switch(player.state) {
                        case 20:
                            enemies[i].canAct = false;
                            enemies[i].recoverTimer = player.recoverTime;
                        break;
                    }
                }
            }
        }
    }

    /**
     * In player state 27, overlapping enemies have canHit cleared and hitCooldown set to 10.
     * updateEnemies restores canHit once hitCooldown is 0 or less.
     */
    public void blockEnemyHits() {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        if (enemies != null) {
            int c = enemies.length;
            for (int i = 0; i < c; i++) {
                if (SpriteQueue.rectsOverlap(camera.camX, camera.camY + Camera.viewHeight, Camera.viewWidth - 10, Camera.viewHeight - 10, enemies[i].posX, enemies[i].posY, enemies[i].width, enemies[i].height)) {
                    switch(player.state) {
                        case 27:
                            enemies[i].canHit = false;
                            enemies[i].hitCooldown = 10;
                        break;
                    }
                }
            }
        }
    }

    /**
     * In player state 33, picks a spot beside an overlapping enemy for the player to move to. The
     * loop does not stop at the first match, so the last overlapping enemy in array order becomes
     * the target.
     */
    public void updateTarget() {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return;
        }
        if (enemies != null) {
            int c = enemies.length;
            for (int i = 0; i < c; i++) {
                if (enemies[i].hp <= 0 || enemies[i].state == 15 || enemies[i].state == 13 || enemies[i].kind == 5) {
                    continue;
                }
                if (SpriteQueue.rectsOverlap(camera.camX, camera.camY + Camera.viewHeight, Camera.viewWidth - 10, Camera.viewHeight - 10, enemies[i].posX, enemies[i].posY, enemies[i].width, enemies[i].height)) {
                    switch(player.state) {
                        case 33:
                            targetIndex = i;
                            // Probes are taken at the enemy's feet (posY) and head (posY -
                            // height). The side behind the enemy's facing is used when both probes
                            // find floor, no wall or ceiling, and a gap. Otherwise the other side
                            // is used and targetFacing is inverted. Example: an enemy at posX 500,
                            // width 30, facing left, gives targetX 550, or 460 as the fallback.
                            if (enemies[targetIndex].facingLeft) {
                                if (camera.isFloor(enemies[targetIndex].posX + enemies[targetIndex].width + 24, enemies[targetIndex].posY) && camera.isFloor(enemies[targetIndex].posX + enemies[targetIndex].width + 24, enemies[targetIndex].posY - enemies[targetIndex].height) && (!camera.isWall(enemies[targetIndex].posX + enemies[targetIndex].width + 20, enemies[targetIndex].posY)) && (!camera.isWall(enemies[targetIndex].posX + enemies[targetIndex].width + 20, enemies[targetIndex].posY - enemies[targetIndex].height)) && camera.isGap(enemies[targetIndex].posX + enemies[targetIndex].width, enemies[targetIndex].posY) && camera.isGap(enemies[targetIndex].posX + enemies[targetIndex].width, enemies[targetIndex].posY - enemies[targetIndex].height)) {
                                    targetX = enemies[targetIndex].posX + enemies[targetIndex].width + 20;
                                    targetFacing = enemies[targetIndex].facingLeft;
                                } else {
                                    targetFacing = !enemies[targetIndex].facingLeft;
                                    targetX = enemies[targetIndex].posX - 40;
                                }
                            } else if (camera.isFloor(enemies[targetIndex].posX - 36, enemies[targetIndex].posY) && camera.isFloor(enemies[targetIndex].posX - 36, enemies[targetIndex].posY - enemies[targetIndex].height) && (!camera.isCeiling(enemies[targetIndex].posX - 36, enemies[targetIndex].posY)) && (!camera.isCeiling(enemies[targetIndex].posX - 36, enemies[targetIndex].posY - enemies[targetIndex].height)) && camera.isGap(enemies[targetIndex].posX - 24, enemies[targetIndex].posY) && camera.isGap(enemies[targetIndex].posX - 24, enemies[targetIndex].posY - enemies[targetIndex].height)) {
                                targetX = enemies[targetIndex].posX - 40;
                                targetFacing = enemies[targetIndex].facingLeft;
                            } else {
                                targetFacing = !enemies[targetIndex].facingLeft;
                                targetX = enemies[targetIndex].posX + enemies[targetIndex].width + 20;
                            }
                            targetY = enemies[targetIndex].posY;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each player hit that overlaps a live enemy applies an attack code chosen by hit type: 0
     * gives 4, 1 gives 5, 2 gives 6, 3, 8 and 9 give 1, and 4 gives 3. Other types do nothing. Hit
     * entries are not removed here, so one entry keeps applying on every frame it overlaps. The
     * enemy box is shifted 10 px down.
     */
    public void checkPlayerHits() {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        if (enemies != null) {
            int c = enemies.length;
            for (int i = 0; i < c; i++) {
                if (enemies[i].hp <= 0 || enemies[i].state == 12 || enemies[i].state == 15 || enemies[i].state == 13) {
                    continue;
                }
                for (int j = 0; j < playerHits.size(); j++) {
                    int[] hit = (int[]) (playerHits.elementAt(j));
                    if (SpriteQueue.rectsOverlap(hit[0], hit[1], hit[6], hit[7], enemies[i].posX, enemies[i].posY + 10, enemies[i].width, enemies[i].height)) {
                        switch(hit[2]) {
                            case 0:
                                enemies[i].setAttack(4, false);
                            break;
                            case 1:
                                enemies[i].setAttack(5, false);
                            break;
                            case 2:
                                enemies[i].setAttack(6, false);
                            break;
                            case 3:
                            case 8:
                            case 9:
                                enemies[i].setAttack(1, false);
                            break;
                            case 4:
                                enemies[i].setAttack(3, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in priority order: the player's attack landing (playerAttackHits), then the
     * enemy's own attack (isInRange), then plain body overlap. For each enemy, only the first
     * check that matches acts in a frame.
     */
    private void checkContacts() {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
        if (enemies != null) {
            int c = enemies.length;
            for (int i = 0; i < c; i++) {
                if (enemies[i].hp <= 0 || enemies[i].state == 12 || enemies[i].state == 15 || enemies[i].state == 13) {
                    continue;
                }
                if (playerAttackHits(enemies[i])) {
                    enemies[i].hitThisFrame = true;
                    // During player animations 22, 7 and 33, the attack is applied with its flag
                    // set to true.
                    if (player.anim == 22 || player.anim == 7 || player.anim == 33) {
                        enemies[i].setAttack(0, true);
                    } else {
                        enemies[i].setAttack(0, false);
                    }
                } else if (isInRange(enemies[i])) {
                    player.playEffect(0, enemies[i].effectSeed, player.zLayer);
                } else if (SpriteQueue.rectsOverlap(player.drawX + (player.facingLeft ? (-player.frontReach) : (-player.backReach)), player.drawY + 10, player.width + player.backReach + player.frontReach, player.height, enemies[i].drawX + (enemies[i].facingLeft ? (-enemies[i].frontReach) : (-enemies[i].backReach)), enemies[i].drawY + 10, enemies[i].width + enemies[i].backReach + enemies[i].frontReach, enemies[i].height)) {
                    // Player state 21 hits the enemy with code 2. Failing that, enemy state 32
                    // plays player effect 3.
                    if (player.state == 21) {
                        enemies[i].setAttack(2, false);
                        enemies[i].hitThisFrame = true;
                    } else if (enemies[i].state == 32) {
                        player.playEffect(3, enemies[i].effectSeed, player.zLayer);
                    }
                }
            }
        }
    }

    /**
     * True when the player's current animation is one of five attack animations and that
     * animation's zone overlaps e's body. The four arrays are parallel, with one column per
     * animation. Example: anim 19 facing right, drawX 100 and backReach 4 put a 16 px zone at x
     * 100 - 4 + 19 = 115.
     */
    public boolean playerAttackHits(Character e) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return false;
        }
        byte[] anims = new byte[]{24, 19, 22, 7, 33};
        // areaA holds the zone offsets when facing right, and areaB the offsets when facing left.
        byte[] areaA = new byte[]{19, 19, 18, 14, 29};
        byte[] areaB = new byte[]{0, 0, 0, 0, 0};
        byte[] widths = new byte[]{17, 16, 12, 19, 10};
        for (int i = 0; i < anims.length; i++) {
            if (player.anim == anims[i] && SpriteQueue.rectsOverlap(player.drawX + (player.facingLeft ? (-player.frontReach) : (-player.backReach)) + (player.facingLeft ? areaB[i] : areaA[i]), player.drawY, widths[i], player.height, e.drawX + (e.facingLeft ? (-e.frontReach) : (-e.backReach)), e.drawY, e.width + e.backReach + e.frontReach, e.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when e's current attack can reach the player. Kinds 5 and 6 have no attack tables; they
     * count only while in state 8 and touching the player's body box.
     */
    public boolean isInRange(Character e) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return false;
        }
        byte[] anims = null;
        byte[] areaA = null;
        byte[] areaB = null;
        byte[] widths = null;
        if (e.kind == 5 || e.kind == 6) {
            if (SpriteQueue.rectsOverlap(player.drawX + (player.facingLeft ? (-player.frontReach) : (-player.backReach)), player.drawY + 10, player.width + player.backReach + player.frontReach, player.height, e.drawX + (e.facingLeft ? (-e.frontReach) : (-e.backReach)), e.drawY + 10, e.width + e.backReach + e.frontReach, e.height)) {
                if (e.state == 8) {
                    return true;
                }
            }
            return false;
        }
        // Each kind has parallel tables: attack animation, zone offset facing right, offset facing
        // left, and zone width. All arrays in one case must have the same length as anims. Kind 9
        // has no animations, so the loop never matches for it.
        switch(e.kind) {
            case 1:
                anims = new byte[]{11, 12};
                areaA = new byte[]{2, 27};
                areaB = new byte[]{0, 0};
                widths = new byte[]{40, 15};
            break;
            case 2:
                anims = new byte[]{6, 5};
                areaA = new byte[]{0, 36};
                areaB = new byte[]{0, 0};
                widths = new byte[]{48, 12};
            break;
            case 3:
                anims = new byte[]{8};
                areaA = new byte[]{32};
                areaB = new byte[]{0};
                widths = new byte[]{17};
            break;
            case 4:
                anims = new byte[]{4};
                areaA = new byte[]{23};
                areaB = new byte[]{0};
                widths = new byte[]{11};
            break;
            case 7:
                anims = new byte[]{15};
                areaA = new byte[]{22};
                areaB = new byte[]{0};
                widths = new byte[]{28};
            break;
            case 8:
                anims = new byte[]{9, 10};
                areaA = new byte[]{21, 28};
                areaB = new byte[]{0, 0};
                widths = new byte[]{22, 24};
            break;
            case 9:
                anims = new byte[0];
                areaA = new byte[]{24, 24};
                areaB = new byte[]{0, 0};
                widths = new byte[]{18, 14};
            break;
        }
        for (int i = 0; i < anims.length; i++) {
            if (e.anim == anims[i] && SpriteQueue.rectsOverlap(e.drawX + (e.facingLeft ? (-e.frontReach) : (-e.backReach)) + (e.facingLeft ? areaB[i] : areaA[i]), e.drawY + 10, widths[i], e.height, player.drawX + (player.facingLeft ? (-player.frontReach) : (-player.backReach)), player.drawY + 10, player.width + player.backReach + player.frontReach, player.height)) {
                return true;
            }
        }
        return false;
    }

    private void checkProjectileHits() {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        // The player box here uses posX and posY, with its height reduced by 2 and extended by
        // offsetY and extraHeight. Type 5 and 6 projectiles play player effect 1, and type 7 plays
        // effect 2. Only a scripted boss fires them, and it is enemies[0].
        for (int index = projectiles.size() - 1; index >= 0; index--) {
            int[] proj = (int[]) projectiles.elementAt(index);
            if (SpriteQueue.rectsOverlap(player.posX, player.posY + 10, player.width, player.height - 2 + player.offsetY + player.extraHeight, proj[0], proj[1], proj[6], proj[7])) {
                switch(proj[2]) {
                    case 5:
                    case 6:
                        player.playEffect(1, enemies[0].effectSeed, player.zLayer);
                    break;
                    case 7:
                        player.playEffect(2, enemies[0].effectSeed, player.zLayer);
                    break;
                }
            }
        }
    }

    /**
     * Draws in world coordinates, since the translate makes the view's top-left corner the origin.
     * This method also advances projectile animation, resolves combat and checks stage triggers,
     * so all of those run once per paint.
     */
    public void paint(Graphics g, boolean redraw) {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return;
        }
        frameCount++;
        g.translate(-camera.camX, -camera.camY);
        // Scene, HUD and skill icon are all skipped when either flag is set.
        if (!backgroundHidden && !overlayHidden) {
            camera.drawScene(g);
            drawHud(g, camera.camX + 2, camera.camY + 2);
            // A locked camera marks a scripted boss fight, whose boss is enemies[0].
            if (camera.locked) {
                drawBossBar(g, camera.camX + 240 - 77, camera.camY + 2);
            }
            drawSpecialIcon();
        }
        g.setColor(0x00000000);
        g.fillRect(camera.camX, camera.camY, 240, 320);
        player.render();
        drawEnemies(g);
        // updateProjectiles has to run before updateCombat. It culls off-screen entries and writes
        // the current frame's hit size into slots 6 and 7, which the hit tests read.
        updateProjectiles(projectiles);
        updateProjectiles(playerHits);
        updateCombat();
        checkStageTrigger();
        drawEffects(g);
    }

    /**
     * Bar widths are proportional and truncated. Example: hp 30 of maxHp 120 gives 40 * 30 / 120 =
     * 10 px of the 40 px bar. maxHp, maxMp and expMax must be nonzero or the division throws.
     * Layer 103 puts the bars above the frame drawn at layer 100.
     */
    private void drawHud(Graphics g, int viewX, int viewY) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        SpriteQueue.addImageFromBytes(61, viewX, viewY, hudLayout[0], Graphics.TOP | Graphics.LEFT, (byte) (0), 100);
        hpBarWidth = 40 * player.hp / player.maxHp;
        SpriteQueue.addImageRegion(61, viewX + 27, viewY + 2, 0, 54, hpBarWidth, 4, Graphics.TOP | Graphics.LEFT, (byte) (0), 103);
        mpBarWidth = 35 * player.mp / player.maxMp;
        SpriteQueue.addImageRegion(61, viewX + 26, viewY + 13, 0, 52, mpBarWidth, 2, Graphics.TOP | Graphics.LEFT, (byte) (0), 103);
        expBarWidth = 25 * player.exp / player.expMax;
        SpriteQueue.addImageRegion(61, viewX + 24, viewY + 20, 0, 62, expBarWidth, 1, Graphics.TOP | Graphics.LEFT, (byte) (0), 103);
        // Levels below 10 get a leading 0 drawn 6 px to the left, so level 7 reads "07" in the
        // same two-digit slot.
        if (player.level < 10) {
            gameScreen.drawDigits((byte) (42), 0, viewX + 18, viewY + 24, 6, 20, 103);
            gameScreen.drawDigits((byte) (42), player.level, viewX + 18 + 6, viewY + 24, 6, 20, 103);
        } else {
            gameScreen.drawDigits((byte) (42), player.level, viewX + 18, viewY + 24, 6, 20, 103);
        }
    }

    /**
     * Reads enemies[0], which during a scripted boss fight is the only enemy (see runStageScript).
     * The full bar is 50 px; for example, hp 90 of 180 gives 25.
     */
    private void drawBossBar(Graphics g, int viewX, int viewY) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        SpriteQueue.addImageFromBytes(61, viewX, viewY, hudLayout[5], Graphics.TOP | Graphics.LEFT, (byte) (0), 100);
        hpBarWidth = 50 * enemies[0].hp / enemies[0].maxHp;
        SpriteQueue.addImageRegion(61, viewX + 8, viewY + 2, 0, 54, hpBarWidth, 4, Graphics.TOP | Graphics.LEFT, (byte) (0), 103);
    }

    /**
     * Draws a skill icon chosen by player.phase, then always draws icon 20 at the same spot. A
     * phase not listed gets only icon 20.
     */
    private void drawSpecialIcon() {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
        switch(player.phase) {
            case 0:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 1, 100);
            break;
            case 1:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 16, 100);
            break;
            case 2:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 4, 100);
            break;
            case 3:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 2, 100);
            break;
            case 4:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 3, 100);
            break;
            case 5:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 19, 100);
            break;
            case 6:
                gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 12, 100);
            break;
        }
        gameScreen.drawSkillIcon(camera.camX + 5, camera.camY + camera.viewHeight - 25, 20, 100);
    }

    /**
     * Enemies in state 15 are not drawn, and the combat passes skip them as well.
     */
    public void drawEnemies(Graphics g) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    if (enemies[i].state != 15) {
                        enemies[i].render();
                    }
                }
            }
            return;
        }
        System.out.println("enemy = NULL !!!");
    }

    public void drawEffect(int x, int y, int index, byte progress, boolean flip) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
    }

    /**
     * spriteList entries are read as x, y, index.
     */
    public static void drawSprites(Graphics g) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        for (int i = 0; i < spriteList.size(); i++) {
            int[] s = (int[]) spriteList.elementAt(i);
            gameScreen.drawPlaceholder(s[2], s[0], s[1], 19);
        }
    }

    /**
     * Cells are x, y, width, height in image 44, and index must be 0 to 10. Anchor 36 is
     * Graphics.BOTTOM | Graphics.LEFT, as in the other cell helpers.
     */
    public void drawChidoriFrame(int x, int y, int index, boolean flip) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        short[][] cells = new short[][]{
            {0, 0, 48, 30},
            {47, 0, 48, 50},
            {142, 36, 57, 30},
            {141, 0, 57, 35},
            {0, 35, 43, 52},
            {42, 50, 49, 31},
            {95, 0, 46, 50},
            {153, 64, 46, 57},
            {107, 77, 45, 40},
            {55, 86, 54, 23},
            {4, 89, 51, 28}
        };
        SpriteQueue.addImageFromShorts(44, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
    }

    /**
     * index must be 0 to 4. The first four cells have the sizes getFireballSize returns for indices
     * 0 to 3, so the hit size matches the drawn frame.
     */
    public void drawFireballFrame(int x, int y, int index, boolean flip) {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return;
        }
        short[][] cells = new short[][]{
            {20, 1, 41, 12},
            {67, 1, 50, 21},
            {126, 1, 62, 42},
            {10, 33, 59, 38},
            {72, 26, 45, 45}
        };
        SpriteQueue.addImageFromShorts(21, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
    }

    /**
     * Hit size of the drawStrike frames; the 51 by 53 and 53 by 51 shapes mirror its cells.
     * Indices not listed give 0 by 0.
     */
    public short[] getStrikeSize(int index) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return null;
        }
        int width = 0;
        int height = 0;
        short[] result = new short[2];
        switch(index) {
            case 0:
                width = 51;
                height = 53;
            break;
            case 1:
                width = 53;
                height = 51;
            break;
            case 2:
                width = 51;
                height = 53;
            break;
            case 3:
                width = 51;
                height = 53;
            break;
            case 4:
                width = 53;
                height = 51;
            break;
            case 5:
                width = 51;
                height = 53;
            break;
            case 6:
                width = 51;
                height = 53;
            break;
            case 7:
                width = 51;
                height = 53;
            break;
            case 8:
                width = 53;
                height = 51;
            break;
            case 9:
                width = 51;
                height = 53;
            break;
            case 10:
                width = 53;
                height = 51;
            break;
            case 11:
                width = 51;
                height = 53;
            break;
            case 12:
                width = 51;
                height = 53;
            break;
            case 13:
                width = 51;
                height = 53;
            break;
            case 14:
                width = 53;
                height = 51;
            break;
            case 15:
                width = 51;
                height = 53;
            break;
        }
        result[0] = (short) width;
        result[1] = (short) height;
        return result;
    }

    public short[] getEffectSize(int index) {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return null;
        }
        int width = 0;
        int height = 0;
        short[] result = new short[2];
        switch(index) {
            case 0:
                width = 39;
                height = 54;
            break;
            case 1:
                width = 40;
                height = 53;
            break;
            case 2:
                width = 39;
                height = 54;
            break;
        }
        result[0] = (short) width;
        result[1] = (short) height;
        return result;
    }

    /**
     * Used for projectile types 5 and 6. Any index not listed, including -1, gives 0 by 0, so that
     * frame has no hit area.
     */
    public short[] getWaveSize(int index) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return null;
        }
        int width = 0;
        int height = 0;
        short[] result = new short[2];
        switch(index) {
            case 0:
                width = 32;
                height = 32;
            break;
            case 1:
                width = 23;
                height = 32;
            break;
            case 2:
                width = 33;
                height = 32;
            break;
            case 3:
                width = 0;
                height = 0;
            break;
            case 4:
                width = 0;
                height = 0;
            break;
            case 5:
                width = 0;
                height = 0;
            break;
            case 6:
                width = 39;
                height = 54;
            break;
        }
        result[0] = (short) width;
        result[1] = (short) height;
        return result;
    }

    /**
     * Hit size of the type 4 projectile frames. Indices not listed give 0 by 0.
     */
    public short[] getFireballSize(int index) {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return null;
        }
        int width = 0;
        int height = 0;
        short[] result = new short[2];
        switch(index) {
            case 0:
                width = 41;
                height = 12;
            break;
            case 1:
                width = 50;
                height = 21;
            break;
            case 2:
                width = 62;
                height = 42;
            break;
            case 3:
                width = 59;
                height = 38;
            break;
            case 4:
                width = 62;
                height = 42;
            break;
            case 5:
                width = 59;
                height = 38;
            break;
            case 6:
                width = 62;
                height = 42;
            break;
            case 7:
                width = 59;
                height = 38;
            break;
            case 8:
                width = 62;
                height = 42;
            break;
            case 9:
                width = 59;
                height = 38;
            break;
            case 10:
                width = 45;
                height = 45;
            break;
            case 11:
                width = 45;
                height = 45;
            break;
        }
        result[0] = (short) width;
        result[1] = (short) height;
        return result;
    }

    public void drawIcon(int imageId, int x, int y, int index, boolean flip) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        short[][] cells = new short[][]{
            {2, 0, 18, 13},
            {23, 0, 18, 14},
            {0, 4, 29, 7},
            {33, 4, 27, 7},
            {0, 0, 32, 16},
            {34, 0, 32, 16},
            {67, 8, 29, 8},
            {97, 10, 22, 6},
            {120, 8, 29, 8},
            {151, 11, 24, 5},
            {1, 0, 8, 8},
            {10, 1, 10, 9}
        };
        SpriteQueue.addImageFromShorts(imageId, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
    }

    /**
     * An index of -1 draws nothing. The effect sequences in drawEffects use -1 for frames where a
     * layer is absent.
     */
    public void drawBurst(int imageId, int x, int y, int index, boolean flip) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
        short[][] cells = new short[][]{
            {1, 0, 37, 42},
            {39, 0, 38, 41},
            {81, 0, 37, 40},
            {120, 0, 38, 41},
            {163, 2, 7, 7},
            {160, 9, 7, 7},
            {2, 34, 33, 15},
            {36, 3, 37, 46},
            {76, 0, 43, 49},
            {120, 4, 53, 45},
            {173, 0, 66, 49}
        };
        if (index != -1) {
            SpriteQueue.addImageFromShorts(imageId, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
        }
    }

    public void drawDust2(int x, int y, int index, boolean flip) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        byte[][] cells = new byte[][]{
            {0, 0, 22, 23},
            {23, 0, 25, 25},
            {48, 1, 21, 22},
            {70, 4, 17, 18}
        };
        SpriteQueue.addImageFromBytes(17, x, y, cells[index], 36, flip ? (byte) (0) : (byte) (1), 50);
    }

    /**
     * Types 1 and 2 draw a mirrored pair around x: the left half 11 px to the left, and the right
     * half flipped at x + 20 or x + 24.
     */
    public void drawDust(int x, int y, int type) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return;
        }
        byte[][] cells = {
            {0, 0, 34, 14},
            {0, 14, 26, 12},
            {0, 26, 20, 16}
        };
        switch(type) {
            case 0:
                SpriteQueue.addImageFromBytes(16, x, y, cells[0], 36, (byte) (0), 50);
            break;
            case 1:
                SpriteQueue.addImageFromBytes(16, x - 11, y - 4, cells[1], 36, (byte) (0), 50);
                SpriteQueue.addImageFromBytes(16, x + 20, y - 4, cells[1], 36, (byte) (1), 50);
            break;
            case 2:
                SpriteQueue.addImageFromBytes(16, x - 11, y - 4, cells[2], 36, (byte) (0), 50);
                SpriteQueue.addImageFromBytes(16, x + 24, y - 4, cells[2], 36, (byte) (1), 50);
            break;
        }
    }

    public void drawWave(int x, int y, int index, boolean flip) {
        if (gateKey8 != IntegrityCheck.checksums[8]) {
            return;
        }
        short[][] cells = new short[][]{
            {1, 0, 50, 41},
            {53, 1, 90, 21},
            {145, 0, 33, 32},
            {122, 28, 23, 32},
            {124, 66, 32, 32},
            {2, 44, 39, 54},
            {42, 46, 39, 54},
            {82, 46, 40, 53}
        };
        // An index of -1 draws nothing, which gives the gap frames of projectile type 5.
        if (index != -1) {
            SpriteQueue.addImageFromShorts(24, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
        }
    }

    public void drawStrike(int x, int y, int index, boolean flip) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        short[][] cells = new short[][]{
            {0, 0, 51, 53},
            {51, 0, 53, 51},
            {104, 0, 51, 53},
            {155, 0, 51, 53}
        };
        // An index of -1 draws nothing, as in drawBurst and drawWave.
        if (index != -1) {
            SpriteQueue.addImageFromShorts(15, x, y, cells[index], 36, flip ? (byte) (1) : (byte) (0), 50);
        }
    }

    /**
     * Runs one step of every queued effect per call. flip is true when slot 4 is 0. Each case
     * draws frame eff[2], increments it, and removes the entry once it reaches the length of its
     * frame order. Every per-frame table in a case must be at least that long.
     */
    public void drawEffects(Graphics g) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        for (int idx = 0; idx < pendingEffects.size(); idx++) {
            int[] eff = (int[]) pendingEffects.elementAt(idx);
            int imgId = -1;
            byte[] frames = null;
            short[][] cells2 = null;
            byte[] dy4 = null;
            byte[] dx4 = null;
            byte[] mirroredDx4 = null;
            boolean flip = eff[4] == 0;
            switch(eff[3]) {
                case 1: {
                    byte[] order = new byte[]{0, 1, 2};
                    drawDust(eff[0], eff[1], order[eff[2]]);
                    eff[2]++;
                    if (eff[2] == order.length) {
                        // Decrementing idx keeps the loop from skipping the entry that shifts into
                        // this slot.
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 2:
                break;
                case 5:
                    // The number floats up 6 px per frame and shows for 4 frames. Slot 6 holds the
                    // value drawn.
                    eff[1] += -6;
                    gameScreen.drawDigits((byte) (40), eff[6], eff[0], eff[1], 15, 20, 30);
                    eff[2]++;
                    if (eff[2] == 4) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                break;
                case 6: {
                    byte[] dx;
                    if (flip) {
                        dx = new byte[]{-12, -10, -14, -14, -30, -30, -28, -28, -18};
                    } else {
                        dx = new byte[]{-10, -18, -14, -14, 8, 8, 0, 0, 0};
                    }
                    byte[] dy = new byte[]{12, 12, 12, 12, 12, 8, 5, 5, 12};
                    byte[] order = new byte[]{0, 1, 2, 2, 3, 4, 5, 5, 6};
                    // The += writes each offset into player.drawX and player.drawY. Offsets
                    // therefore add up across steps, and the player's own draw position moves with
                    // them.
                    drawChidoriFrame(player.drawX += dx[eff[2]], player.drawY += dy[eff[2]], order[eff[2]], flip);
                    eff[2]++;
                    if (eff[2] == order.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 7: {
                    byte[] dx;
                    if (flip) {
                        dx = new byte[]{-8, -8, -14, -14, -14};
                    } else {
                        dx = new byte[]{-4, -12, -20, -16, -16};
                    }
                    byte[] dy = new byte[]{14, 12, 8, 12, 12};
                    byte[] order = new byte[]{7, 8, 10, 10, 10};
                    drawChidoriFrame(player.drawX += dx[eff[2]], player.drawY += dy[eff[2]], order[eff[2]], flip);
                    eff[2]++;
                    if (eff[2] == order.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 9: {
                    byte[] dx5;
                    if (flip) {
                        dx5 = new byte[]{-50, -40, -50, -66, -60};
                    } else {
                        dx5 = new byte[]{-24, -10, 0, -62, -42};
                    }
                    byte[] dy5 = new byte[]{8, 26, 4, 40, 44};
                    byte[] order10 = new byte[]{0, 1, 2, 3, 4};
                    SpriteQueue.addTileDraws((byte) (51), player.drawX += dx5[eff[2]], player.drawY += dy5[eff[2]], flip, shanguangClips, shanguangFrames[order10[eff[2]]], 20);
                    eff[2]++;
                    if (eff[2] == order10.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 10: {
                    byte[] dx7;
                    byte[] dx8;
                    byte[] dx9;
                    if (flip) {
                        dx7 = new byte[]{0, 0, -5, -5, -5, -5, -5, -5, -5, -5, -5, 0, 0, 0, 0};
                        dx8 = new byte[]{-5, -5, -2, -8, -15, 0, 0, 0, 0, 0, 0, -5, -8, -12, -17};
                        dx9 = new byte[]{0, 0, 0, 0, 0, -5, -10, -10, -10, -10, -10, 0, 0, 0, 0};
                    } else {
                        dx7 = new byte[]{0, 0, -10, -10, -10, -10, -10, -10, -10, -10, -10, 0, 0, 0, 0};
                        dx8 = new byte[]{-8, -8, -5, 0, -10, 0, 0, 0, 0, 0, 0, -8, -10, -10, -15};
                        dx9 = new byte[]{0, 0, 0, 0, 0, 30, 35, 35, 35, 35, 35, 0, 0, 0, 0};
                    }
                    byte[] dy7 = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                    byte[] dy8 = new byte[]{3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0};
                    byte[] dy9 = new byte[]{0, 0, 0, 0, 0, -32, -32, -32, -32, -32, -32, 0, 0, 0, 0};
                    // Three burst layers share one 15-frame timeline, and a -1 frame leaves that
                    // layer out. Offsets still accumulate for a layer whose frame is -1.
                    byte[] order11 = new byte[]{-1, -1, 0, 1, 2, 3, 3, 3, 3, 3, 3, -1, -1, -1, -1};
                    byte[] order12 = new byte[]{6, 7, 8, 9, 10, -1, -1, -1, -1, -1, -1, 7, 8, 9, 10};
                    byte[] order13 = new byte[]{-1, -1, -1, -1, -1, 4, 5, 4, 5, 4, 5, -1, -1, -1, -1};
                    drawBurst(50, player.drawX += dx7[eff[2]], player.drawY += dy7[eff[2]], order11[eff[2]], flip);
                    drawBurst(63, player.drawX += dx8[eff[2]], player.drawY += dy8[eff[2]], order12[eff[2]], flip);
                    drawBurst(50, player.drawX += dx9[eff[2]], player.drawY += dy9[eff[2]], order13[eff[2]], flip);
                    eff[2]++;
                    if (eff[2] == order11.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 11: {
                    byte[] dx10;
                    if (flip) {
                        dx10 = new byte[]{0, -2, -3, 7};
                    } else {
                        dx10 = new byte[]{0, 0, -3, -10};
                    }
                    byte[] dy10 = new byte[]{0, 0, -5, -12};
                    byte[] order14 = new byte[]{0, 1, 2, 3};
                    drawDust2(eff[0] + dx10[eff[2]], eff[1] + dy10[eff[2]], eff[2], flip);
                    eff[2]++;
                    if (eff[2] == order14.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 12: {
                    short[][] cells15 = new short[][]{
                        {113, 35, 18, 17},
                        {110, 0, 21, 34},
                        {49, 0, 31, 54},
                        {80, 0, 30, 51},
                        {29, 0, 20, 56},
                        {0, 0, 29, 66}
                    };
                    byte[] order15 = new byte[]{0, 1, 2, 3, 4, 5};
                    byte[] dy11 = new byte[]{0, 0, 0, 0, 0, 0};
                    // The unflipped half sits left of x, anchored by its right edge. The flipped
                    // half starts at x - 1, so the two overlap by one pixel at the centre.
                    SpriteQueue.addImageFromShorts(58, eff[0], eff[1] + dy11[eff[2]], cells15[order15[eff[2]]], Graphics.BOTTOM | Graphics.RIGHT, (byte) (0), 20);
                    SpriteQueue.addImageFromShorts(58, eff[0] - 1, eff[1] + dy11[eff[2]], cells15[order15[eff[2]]], Graphics.BOTTOM | Graphics.LEFT, (byte) (1), 20);
                    eff[2]++;
                    if (eff[2] == order15.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 13: {
                    byte[] dx11;
                    if (flip) {
                        dx11 = new byte[]{-48, 10, -10, -18, 6};
                    } else {
                        dx11 = new byte[]{-36, 10, 15, -64, 22};
                    }
                    byte[] dy12 = new byte[]{20, 22, -24, 36, 2};
                    byte[] order16 = new byte[]{0, 1, 2, 3, 4};
                    // Offsets accumulate into the entry's own x and y, so each frame's position
                    // builds on the previous one.
                    eff[0] += dx11[eff[2]];
                    eff[1] += dy12[eff[2]];
                    SpriteQueue.addTileDraws((byte) (51), eff[0], eff[1], flip, shanguangClips, shanguangFrames[order16[eff[2]]], 20);
                    eff[2]++;
                    if (eff[2] == order16.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
                case 15:
                    // Case 15 falls through into default, which draws from the tables set here.
                    // Slot 4 chooses between dx4 and mirroredDx4.
                    cells2 = new short[][]{
                        {0, 0, 32, 32},
                        {32, 0, 32, 32},
                        {64, 0, 32, 32}
                    };
                    frames = new byte[]{0, 1, 2};
                    dx4 = new byte[]{0, 0, 0};
                    mirroredDx4 = new byte[]{0, 0, 0};
                    dy4 = new byte[]{0, 0, 0};
                    imgId = 22;
                default:
                    SpriteQueue.addImageFromShorts(imgId, eff[0] + (eff[4] == 0 ? dx4[eff[2]] : mirroredDx4[eff[2]]), eff[1] + dy4[eff[2]], cells2[frames[eff[2]]], Graphics.BOTTOM | Graphics.LEFT, eff[4] == 0 ? (byte) (0) : (byte) (1), 50);
                    eff[2]++;
                    if (eff[2] == frames.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                break;
                case 16: {
                    short[][] cells17 = new short[][]{
                        {0, 0, 25, 34},
                        {25, 0, 40, 53},
                        {65, 0, 51, 60},
                        {116, 0, 25, 58},
                        {0, 53, 60, 60},
                        {60, 60, 65, 65}
                    };
                    byte[] dx17 = new byte[]{0, -15, -36, -39, -39, -41};
                    byte[] dy15 = new byte[]{0, 7, 9, 9, 11, 12};
                    byte[] order18 = new byte[]{0, 1, 2, 3};
                    // The sequence ends after 4 frames, the length of order18.
                    SpriteQueue.addImageFromShorts(36, player.drawX + dx17[eff[2]] + 15, player.drawY + dy15[eff[2]] + 10, cells17[eff[2]], 36, (byte) (0), eff[2] > 3 ? 18 : 20);
                    eff[2]++;
                    if (eff[2] == order18.length) {
                        pendingEffects.removeElementAt(idx);
                        idx--;
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs during paint and, for each entry, culls it, animates it and sets its hit size. It
     * iterates from the end so that removing an entry does not skip the next one.
     */
    public void updateProjectiles(Vector vector) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        for (int i = vector.size() - 1; i >= 0; i--) {
            int[] proj = (int[]) vector.elementAt(i);
            // entries beyond a 40 pixel margin around the view are dropped, except type 7
            if (proj[0] > camera.camX + 240 + 40 || proj[0] + proj[6] < camera.camX - 40 || proj[1] > camera.camY + 320 + 40 || proj[1] < camera.camY - 40) {
                // A type 7 entry is kept but, because of the continue, neither advances nor draws
                // while outside the margin. Example: with viewX 100, an entry whose x is above 380
                // is past the right margin.
                if (proj[2] != 7) {
                    vector.removeElementAt(i);
                }
                continue;
            }
            boolean reverse = proj[3] == -1;
            switch(proj[2]) {
                case 0: {
                    byte[] order = new byte[]{1, 0};
                    // Types 0 to 3, 8 and 9 loop their icon frames on slot 8 and stay until
                    // culled.
                    drawIcon(25, proj[0], proj[1], order[proj[8] % 2], reverse);
                }
                break;
                case 1: {
                    byte[] order = new byte[]{2, 3};
                    drawIcon(52, proj[0], proj[1], order[proj[8] % 2], reverse);
                }
                break;
                case 2: {
                    byte[] order = new byte[]{4, 5, 6, 7, 8};
                    drawIcon(56, proj[0], proj[1], order[proj[8] % 5], reverse);
                }
                break;
                case 3:
                case 8:
                case 9: {
                    byte[] order = new byte[]{10, 11};
                    drawIcon(19, proj[0], proj[1], order[proj[8] % 2], reverse);
                }
                break;
                case 4: {
                    byte[] order = new byte[]{0, 1, 2, 3, 2, 3, 2, 3, 2, 3, 4, 4};
                    // A one-shot sequence of 12 frames, each moving the entry by dx and dy before
                    // drawing. The entry is removed when slot 8 reaches the order length.
                    short[] size = getFireballSize(order[proj[8]]);
                    proj[6] = size[0];
                    proj[7] = size[1];
                    byte[] dx;
                    if (reverse) {
                        dx = new byte[]{-48, -8, -13, 2, -2, 2, -2, 2, -2, 2, 16, 0};
                    } else {
                        dx = new byte[]{28, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    }
                    byte[] dy = new byte[]{-4, 8, 11, -2, 2, -2, 2, -2, 2, -2, 0, 0};
                    proj[0] += dx[proj[8]];
                    proj[1] += dy[proj[8]];
                    drawFireballFrame(proj[0], proj[1], order[proj[8]], reverse);
                    proj[8]++;
                    if (proj[8] == order.length) {
                        vector.removeElementAt(i);
                    }
                }
                break;
                case 5: {
                    // The -1 frames leave a gap: drawWave skips them and getWaveSize gives a
                    // 0 by 0 hit box.
                    byte[] order = new byte[]{4, 3, 2, -1, -1, 1, 5};
                    short[] size = getWaveSize(order[proj[8]]);
                    proj[6] = size[0];
                    proj[7] = size[1];
                    byte[] dx;
                    if (reverse) {
                        dx = new byte[]{-14, 5, -4, 0, 0, -24, -12};
                    } else {
                        dx = new byte[]{-22, 4, -4, 0, 0, -24, 48};
                    }
                    proj[0] += dx[proj[8]];
                    drawWave(proj[0], proj[1], order[proj[8]], reverse);
                    proj[8]++;
                    if (proj[8] == order.length) {
                        vector.removeElementAt(i);
                    }
                }
                break;
                case 6: {
                    byte[] order = new byte[]{6, 7, 5};
                    // Type 6 cycles three frames and is removed only by culling.
                    short[] size = getWaveSize(order[proj[8] % 3]);
                    proj[6] = size[0];
                    proj[7] = size[1];
                    drawWave(proj[0], proj[1], order[proj[8] % 3], reverse);
                }
                break;
                case 7: {
                    // A 19-frame sequence drawn with drawStrike. Sizes come from getStrikeSize, so
                    // the hit box follows the shape of the frame.
                    byte[] order = new byte[]{0, 2, 1, 0, 1, 2, 0, 2, 1, 0, 1, 2, 0, 2, 1, 0, 2, 1, 0};
                    short[] size = getStrikeSize(order[proj[8]]);
                    proj[6] = size[0];
                    proj[7] = size[1];
                    byte[] dx;
                    if (reverse) {
                        dx = new byte[]{-20, 0, 0, 0, 0, 0, -36, -36, -36, 24, 84, 24, 84, -36, -36, -36, 0, 0, 0};
                    } else {
                        dx = new byte[]{-16, 0, 0, 0, 0, 0, 36, 36, 36, -24, -84, -24, -84, 36, 36, 36, 0, 0, 0};
                    }
                    byte[] dy = new byte[]{-10, 0, 0, 0, 10, 10, 0, 0, 0, -48, -12, 12, 0, 48, 0, 0, 0, 0, 0};
                    proj[0] += dx[proj[8]];
                    proj[1] += dy[proj[8]];
                    drawStrike(proj[0], proj[1], order[proj[8]], reverse);
                    proj[8]++;
                    if (proj[8] == order.length) {
                        vector.removeElementAt(i);
                    }
                }
                break;
            }
        }
    }

    public void applyEffect(int x, int y, int frame, byte[][] hitboxes, boolean flip) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
    }

    private void drawPlaceholder(int x, int y, int index, boolean flip) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
    }

    /**
     * Sets canAct and canHit again once their timers are 0 or less, then updates each enemy. Every
     * slot of enemies must be non-null.
     */
    public void updateEnemies() {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].recoverTimer <= 0) {
                    enemies[i].canAct = true;
                }
                if (enemies[i].hitCooldown <= 0) {
                    enemies[i].canHit = true;
                }
                enemies[i].update();
            }
        }
    }

    public void setMapBounds(int[][] bounds) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return;
        }
        if (bounds == null) {
            return;
        }
    }

    /**
     * File format under /dat/: a big-endian short count, then count records of 4 signed bytes. A
     * missing resource ends in a caught exception and returns null. A read error part-way returns
     * the rows filled so far.
     */
    public byte[][] loadClips(String file) {
        if (gateKey9 != IntegrityCheck.checksums[9]) {
            return null;
        }
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/dat/" + file));
        byte[][] result = null;
        try {
            try {
                short count = in.readShort();
                result = new byte[count][4];
                for (int i = 0; i < count; i++) {
                    result[i][0] = in.readByte();
                    result[i][1] = in.readByte();
                    result[i][2] = in.readByte();
                    result[i][3] = in.readByte();
                }
                in.close();
                return result;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * File format: a signed byte count, then for each frame a byte n followed by n * 5 bytes, then
     * count pairs of bytes. Only the frame rows are returned. Counts above 127 read as negative,
     * throw inside the try and give null.
     */
    public byte[][] loadFrames(String file) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return null;
        }
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/dat/" + file));
        byte[][] data = null;
        try {
            byte count = in.readByte();
            data = new byte[count][0];
            for (int i = 0; i < data.length; i++) {
                data[i] = new byte[in.readByte() * 5];
                for (int j = 0; j < data[i].length; j++) {
                    data[i][j] = in.readByte();
                }
            }
            byte[][] list = new byte[count][2];
            for (int i = 0; i < list.length; i++) {
                list[i][0] = in.readByte();
                list[i][1] = in.readByte();
            }
            in.close();
            return data;
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Returns a value in [min, max), and >>> 1 clears the sign bit so the remainder is never
     * negative. Example: min 3 and max 8 give 3 to 7. If either bound is 1 or below, the result is
     * 1, and if max is not above min, the result is max.
     */
    public int randomRange(int min, int max) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return 0;
        }
        if (min <= 1 || max <= 1) {
            return 1;
        }
        if (max <= min) {
            return max;
        }
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * max must be positive, since 0 throws ArithmeticException. The result is 0 to max - 1.
     */
    public int randomInt(int max) {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return 0;
        }
        return (random.nextInt() >>> 1) % max;
    }

    /**
     * positive is a percentage clamped to 1 to 99, so a roll is never certain and never
     * impossible. Example: 30 is true for 30 of the 100 possible remainders.
     */
    public static boolean rollChance(int positive) {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return false;
        }
        if (positive > 99) {
            positive = 99;
        }
        if (positive < 1) {
            positive = 1;
        }
        return (random.nextInt() >>> 1) % 100 < positive;
    }

    /**
     * Each character's tables load once and stay in static fields. Ids 3 and 4 load nothing here.
     */
    public void loadCharacterAssets(int id) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        switch(id) {
            case 1:
                if (nanxiaorenClips == null) {
                    nanxiaorenClips = loadClips("nanxiaorenclip.dat");
                    nanxiaorenFrames = loadFrames("nanxiaorenframe.dat");
                }
            break;
            case 2:
                if (nvxiaorenClips == null) {
                    nvxiaorenClips = loadClips("nvxiaorenclip.dat");
                    nvxiaorenFrames = loadFrames("nvxiaorenframe.dat");
                }
            break;
            case 5:
                if (wuyaClips == null) {
                    wuyaClips = loadClips("wuyaclip.dat");
                    wuyaFrames = loadFrames("wuyaframe.dat");
                }
            break;
            case 6:
                if (maochongClips == null) {
                    maochongClips = loadClips("maochongclip.dat");
                    maochongFrames = loadFrames("maochongframe.dat");
                }
            break;
            case 7:
                if (hongClips == null) {
                    hongClips = loadClips("hongclip.dat");
                    hongFrames = loadFrames("hongframe.dat");
                }
            break;
            case 8:
                if (dingciClips == null) {
                    dingciClips = loadClips("dingciclip.dat");
                    dingciFrames = loadFrames("dingciframe.dat");
                }
            break;
            case 9:
                if (maochongClips == null) {
                    yaClips = loadClips("yaclip.dat");
                    yaFrames = loadFrames("yaframe.dat");
                }
            break;
        }
    }

    /**
     * Rebuilds enemies from the stage's spawn table, one Character per row, passing each row whole
     * to Character.init. An unknown id leaves enemies null, and the enemy loops skip a null array.
     * spawnData is cleared afterwards, so it holds data only during loading.
     */
    public void loadStage(int id) {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        enemies = null;
        spawnData = null;
        switch(id) {
            case 0:
                spawnData = new short[][]{
                    {100, 215, 2, 0, 200, 5},
                    {230, 215, 1, 0, 200, 6},
                    {300, 167, 5, 0, 130, 5},
                    {640, 119, 5, 0, 130, 5},
                    {1500, 215, 5, 0, 100, 5},
                    {3250, 143, 5, 0, 130, 5},
                    {2940, 47, 5, 0, 130, 5},
                    {440, 215, 4, 0, 200, 6},
                    {520, 383, 2, 0, 200, 6},
                    {730, 383, 4, 0, 200, 6},
                    {840, 383, 3, 0, 200, 6},
                    {1020, 191, 2, 0, 200, 5},
                    {1180, 191, 4, 0, 200, 5},
                    {1340, 383, 1, 0, 200, 5},
                    {1500, 383, 4, 0, 200, 5},
                    {1778, 311, 2, 0, 200, 5},
                    {1900, 239, 4, 0, 200, 5},
                    {2160, 215, 1, 0, 200, 5},
                    {2320, 215, 2, 0, 200, 5},
                    {2450, 287, 4, 0, 200, 5},
                    {2710, 263, 3, 0, 200, 5},
                    {2820, 191, 1, 0, 200, 5},
                    {2580, 383, 3, 0, 200, 5},
                    {2790, 383, 2, 0, 200, 5},
                    {3000, 383, 1, 0, 200, 5},
                    {3210, 383, 3, 0, 200, 5},
                    {3080, 143, 1, 0, 200, 5},
                    {3460, 215, 3, 0, 200, 5},
                    {3610, 287, 3, 0, 200, 6},
                    {3720, 287, 1, 0, 200, 8}
                };
            break;
            case 1:
                spawnData = new short[][]{
                    {100, 287, 1, 0, 150, 10},
                    {320, 215, 2, 0, 100, 10},
                    {490, 239, 4, 0, 60, 10},
                    {620, 287, 3, 0, 200, 10},
                    {860, 191, 4, 0, 100, 10},
                    {1100, 287, 1, 0, 150, 10},
                    {1350, 191, 2, 0, 150, 10},
                    {1610, 263, 1, 0, 150, 10},
                    {1810, 287, 1, 0, 200, 12}
                };
            break;
            case 2:
                spawnData = new short[][]{
                    {230, 239, 1, 0, 150, 15},
                    {670, 215, 2, 0, 150, 15},
                    {810, 215, 4, 0, 150, 15},
                    {1020, 287, 3, 0, 150, 15},
                    {1200, 287, 4, 0, 150, 15},
                    {1430, 191, 3, 0, 150, 15},
                    {1660, 287, 4, 0, 150, 15},
                    {1920, 167, 2, 0, 150, 15},
                    {2120, 239, 4, 0, 150, 15},
                    {2330, 239, 1, 0, 150, 15}
                };
            break;
            case 3:
                spawnData = new short[][]{
                    {90, 167, 1, 0, 150, 20},
                    {80, 311, 4, 0, 150, 20},
                    {250, 287, 2, 0, 150, 20},
                    {660, 311, 4, 0, 150, 20},
                    {580, 95, 3, 0, 150, 20},
                    {930, 95, 1, 0, 150, 20},
                    {1060, 311, 2, 0, 150, 20},
                    {1050, 191, 4, 0, 150, 20},
                    {1250, 191, 3, 0, 150, 20},
                    {1240, 311, 4, 0, 150, 20},
                    {1650, 95, 2, 0, 150, 20},
                    {1630, 311, 3, 0, 150, 20},
                    {1700, 215, 4, 0, 150, 20},
                    {1950, 287, 4, 0, 150, 20},
                    {1960, 71, 1, 0, 150, 20},
                    {2150, 143, 4, 0, 150, 20},
                    {2150, 215, 1, 0, 150, 20},
                    {2150, 287, 2, 0, 150, 20},
                    {2300, 287, 3, 0, 150, 22}
                };
            break;
            case 4:
                spawnData = new short[][]{
                    {80, 215, 3, 0, 150, 25},
                    {110, 143, 1, 0, 150, 25},
                    {80, 335, 2, 0, 150, 25},
                    {240, 311, 4, 0, 150, 25},
                    {550, 287, 4, 0, 150, 25},
                    {660, 167, 1, 0, 150, 25},
                    {660, 335, 4, 0, 150, 25},
                    {850, 335, 4, 0, 150, 25},
                    {1000, 335, 2, 0, 150, 25},
                    {920, 143, 3, 0, 150, 25},
                    {1070, 215, 1, 0, 150, 25},
                    {1200, 335, 4, 0, 150, 25},
                    {1350, 335, 4, 0, 150, 25},
                    {1620, 335, 2, 0, 150, 25},
                    {1670, 263, 1, 0, 150, 25},
                    {1750, 335, 4, 0, 150, 25},
                    {1950, 287, 1, 0, 150, 25},
                    {1880, 95, 2, 0, 150, 25},
                    {2220, 311, 1, 0, 150, 25},
                    {2310, 239, 3, 0, 150, 27}
                };
            break;
            case 5:
                spawnData = new short[][]{
                    {90, 287, 1, 0, 150, 30},
                    {420, 191, 3, 0, 150, 30},
                    {710, 287, 2, 0, 150, 30},
                    {970, 119, 4, 0, 150, 30},
                    {1280, 287, 4, 0, 150, 30},
                    {1570, 239, 1, 0, 150, 30},
                    {1930, 263, 4, 0, 150, 30},
                    {2220, 191, 2, 0, 150, 30},
                    {2410, 287, 1, 0, 150, 30},
                    {2720, 263, 4, 0, 150, 30},
                    {3080, 191, 2, 0, 150, 30}
                };
            break;
            case 6:
                spawnData = new short[][]{
                    {100, 335, 1, 0, 150, 35},
                    {180, 143, 4, 0, 150, 35},
                    {330, 143, 2, 0, 150, 35},
                    {470, 239, 4, 0, 150, 35},
                    {10, 431, 3, 0, 150, 35},
                    {500, 431, 4, 0, 150, 35},
                    {650, 431, 2, 0, 150, 35},
                    {830, 431, 1, 0, 150, 35},
                    {1000, 431, 4, 0, 150, 35},
                    {860, 359, 3, 0, 150, 35},
                    {1000, 359, 4, 0, 150, 35},
                    {780, 119, 4, 0, 150, 35},
                    {750, 191, 2, 0, 150, 35},
                    {880, 191, 4, 0, 150, 35},
                    {720, 263, 3, 0, 150, 35},
                    {880, 287, 4, 0, 150, 35},
                    {1080, 119, 2, 0, 150, 35},
                    {1110, 191, 4, 0, 150, 35},
                    {1280, 191, 3, 0, 150, 35},
                    {1180, 431, 3, 0, 150, 35},
                    {1400, 431, 2, 0, 150, 35},
                    {1600, 431, 4, 0, 150, 35},
                    {1570, 95, 4, 0, 150, 35},
                    {1510, 167, 1, 0, 150, 35},
                    {1510, 239, 2, 0, 150, 35},
                    {1510, 311, 4, 0, 150, 35},
                    {1830, 167, 3, 0, 150, 35},
                    {1780, 431, 1, 0, 150, 35},
                    {1830, 359, 2, 0, 150, 35},
                    {1960, 431, 4, 0, 150, 35},
                    {2200, 431, 1, 0, 150, 35},
                    {2400, 431, 2, 0, 150, 35},
                    {2340, 359, 4, 0, 150, 35},
                    {2480, 359, 4, 0, 150, 35},
                    {2060, 335, 2, 0, 150, 35},
                    {2060, 263, 4, 0, 150, 35},
                    {2040, 191, 3, 0, 150, 35},
                    {2360, 287, 2, 0, 150, 37}
                };
            break;
            case 7:
                spawnData = new short[][]{
                    {110, 215, 1, 0, 150, 40},
                    {30, 119, 2, 0, 150, 40},
                    {400, 119, 3, 0, 150, 40},
                    {510, 239, 4, 0, 150, 40},
                    {10, 311, 4, 0, 150, 40},
                    {420, 311, 3, 0, 150, 40},
                    {600, 311, 4, 0, 150, 40},
                    {610, 119, 3, 0, 150, 40},
                    {820, 311, 4, 0, 150, 40},
                    {1000, 311, 4, 0, 150, 40},
                    {850, 239, 1, 0, 150, 40},
                    {750, 143, 2, 0, 150, 40},
                    {870, 167, 1, 0, 150, 40},
                    {1200, 95, 4, 0, 150, 40},
                    {1300, 167, 3, 0, 150, 40},
                    {1200, 311, 4, 0, 150, 40},
                    {1400, 311, 4, 0, 150, 40},
                    {1550, 287, 1, 0, 150, 40},
                    {1810, 311, 2, 0, 150, 42}
                };
            break;
            case 8:
                spawnData = new short[][]{
                    {210, 263, 1, 0, 150, 50},
                    {560, 167, 2, 0, 150, 50},
                    {700, 167, 4, 0, 150, 50},
                    {920, 263, 1, 0, 150, 50},
                    {1000, 191, 4, 0, 150, 50},
                    {1100, 263, 1, 0, 150, 50},
                    {1260, 263, 3, 0, 150, 50},
                    {1400, 263, 4, 0, 150, 50},
                    {1160, 119, 3, 0, 150, 50},
                    {1550, 167, 1, 0, 150, 50}
                };
            break;
        }
        if (spawnData != null) {
            enemies = new Character[spawnData.length];
            for (int i = 0; i < spawnData.length; i++) {
                enemies[i] = new Character(this);
                enemies[i].init(spawnData[i]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
        spawnData = null;
    }

    public int findSlot() {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return 0;
        }
        return -1;
    }

    /**
     * Runs the first script entry whose stageDone flag is still 0. If every flag is set,
     * scriptIndex keeps its last value. Nothing runs while the camera is locked.
     */
    public void runStageScript() {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        if (camera.locked) {
            return;
        }
        for (int i = 0; i < stageDone.length; i++) {
            if (stageDone[i] == 0) {
                scriptIndex = i;
                break;
            }
        }
        switch(scriptIndex) {
            case 0:
                // Entries 0 and 1 only raise stageTriggered. checkStageTrigger then marks them
                // done and starts the matching chapter.
                if (stage == 0 && player.posX > 100 && player.posY > 191) {
                    stageTriggered = true;
                }
            break;
            case 1:
                if (stage == 0 && player.posX > 1570 && player.posY > 359) {
                    stageTriggered = true;
                }
            break;
            case 2:
                // Entries 2 to 4 fire within the last screen width of the map. Each locks the
                // camera to that screen, replaces the enemy array with a single boss 30 px from
                // the right edge, and sets bossActive. Example: a 2880 px map gets a scrollLimit
                // of 2640 and a boss at x 2850. The locked camera is what stops these entries from
                // firing again, since checkStageTrigger marks only entries 0 and 1 done.
                if (stage == 2 && (player.posX > camera.mapSize[0] * camera.tileSize - 240) && player.posY > 215) {
                    camera.locked = true;
                    camera.cutscene = true;
                    camera.scrollLimit = camera.mapSize[0] * camera.tileSize - 240;
                    stageTriggered = true;
                    spawnData = new short[][]{
                        {(short) (camera.mapSize[0] * camera.tileSize - 30), 239, 7, 10, 180, 10}
                    };
                    enemies = new Character[spawnData.length];
                    for (int i = 0; i < spawnData.length; i++) {
                        enemies[i] = new Character(this);
                        enemies[i].init(spawnData[i]);
                    }
                    player.bossActive = true;
                }
            break;
            case 3:
                if (stage == 5 && (player.posX > camera.mapSize[0] * camera.tileSize - 240) && player.posY > 263) {
                    camera.locked = true;
                    camera.cutscene = true;
                    camera.scrollLimit = camera.mapSize[0] * camera.tileSize - 240;
                    stageTriggered = true;
                    spawnData = new short[][]{
                        {(short) (camera.mapSize[0] * camera.tileSize - 30), 287, 8, 30, 180, 20}
                    };
                    enemies = new Character[spawnData.length];
                    for (int i = 0; i < spawnData.length; i++) {
                        enemies[i] = new Character(this);
                        enemies[i].init(spawnData[i]);
                    }
                    player.bossActive = true;
                }
            break;
            case 4:
                if (stage == 8 && (player.posX > camera.mapSize[0] * camera.tileSize - 240) && player.posY > 143) {
                    camera.locked = true;
                    camera.cutscene = true;
                    camera.scrollLimit = camera.mapSize[0] * camera.tileSize - 240;
                    stageTriggered = true;
                    spawnData = new short[][]{
                        {(short) (camera.mapSize[0] * camera.tileSize - 30), 167, 9, 1, 180, 30}
                    };
                    enemies = new Character[spawnData.length];
                    for (int i = 0; i < spawnData.length; i++) {
                        enemies[i] = new Character(this);
                        enemies[i].init(spawnData[i]);
                    }
                    player.bossActive = true;
                }
            break;
        }
    }

    /**
     * Acts on the flag raised by runStageScript. Boss entries wait until the player is within 104
     * px of the right edge; on a 2880 px map, that means posX above 2776.
     */
    public void checkStageTrigger() {
        if (gateKey10 != IntegrityCheck.checksums[10]) {
            return;
        }
        if (!stageTriggered) {
            return;
        }
        switch(scriptIndex) {
            case 0:
                stageDone[scriptIndex] = 1;
                startDialogue(0);
            break;
            case 1:
                stageDone[scriptIndex] = 1;
                startDialogue(1);
            break;
            case 2:
                if (player.posX > camera.mapSize[0] * camera.tileSize - 104) {
                    startDialogue(2);
                }
            break;
            case 3:
                if (player.posX > camera.mapSize[0] * camera.tileSize - 104) {
                    startDialogue(3);
                }
            break;
            case 4:
                if (player.posX > camera.mapSize[0] * camera.tileSize - 104) {
                    startDialogue(4);
                }
            break;
        }
    }

    public boolean findFirstIncomplete() {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return false;
        }
        for (int i = 0; i < progress.length; i++) {
            if (progress[i] != 1) {
                emptyIndex = i;
                break;
            }
        }
        return false;
    }

    public boolean isStageComplete() {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return false;
        }
        if (progress[emptyIndex] != 0) {
            return false;
        }
        return false;
    }

    public void onPause() {
        if (gateKey12 != IntegrityCheck.checksums[12]) {
            return;
        }
    }

    public boolean isOver() {
        if (gateKey13 != IntegrityCheck.checksums[13]) {
            return false;
        }
        return false;
    }

    /**
     * Switches the game to state 10 with the given chapter. It also resets the dialogue position
     * and the shared counter and clears the boss flag.
     */
    public void startDialogue(int chapter) {
        if (gateKey11 != IntegrityCheck.checksums[11]) {
            return;
        }
        player.bossActive = false;
        player.setAction((byte) 0);
        GameScreen.counter = 0;
        GameScreen.currentState = 10;
        gameScreen.chapter = (byte) chapter;
        gameScreen.dialogueIndex = 0;
        gameScreen.textLine = 0;
    }
}
