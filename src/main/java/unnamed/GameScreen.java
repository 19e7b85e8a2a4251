/*
 * Drives a 128x128 screen through numbered scenes. These are a logo and scroll-in intro (60, 61,
 * 62), a blinking title (0), a four-entry main menu (1), a two-way mode choice (2), an about page
 * (3), a paged text list (4), the battle (16), the intro and result lists (17 to 19) and an
 * in-battle menu (20). Input enters through handleKey and handleHeldKey, timed steps through
 * update and drawing through paint, each switching on scene. Handlers never assign scene
 * themselves: they call setNextScene, and applyTransition later commits the request, resets frame
 * and phase and runs per-scene setup. load must run before anything else, since it builds the
 * BattleScene, reads every image, sound and string table from one packed resource, and queues
 * scene 60.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public static Font menuFont;
    private Image logoImage;
    private Image scrollImage;
    /**
     * Stays -1 from construction until the first applyTransition, so no scene branch matches
     * before then.
     */
    public int scene;
    /**
     * A pending scene request; -1 means none, and applyTransition sets it back to -1 after
     * committing.
     */
    public int nextScene;
    /**
     * Per-scene tick counter, zeroed on every transition; scenes 0, 60 and 61 advance it in
     * update, scene 2 advances it in paint.
     */
    public int frame;
    /**
     * Sub-step counter, zeroed on every transition: scene 61 uses 0 and 1 for slide-in and settle,
     * and scene 62 counts it up to 20.
     */
    public int phase;
    /**
     * Shared selection index for the main menu (0 to 3), the mode choice (0 or 1) and the
     * in-battle menu (0 to 3); drawTabs highlights tab cursor + 1.
     */
    private int cursor;
    /**
     * load sets this to -100 once resources are read.
     */
    public int loadState;
    private GameCanvas host;
    private StringTable instructionList;
    /**
     * Current page of the paged list, kept between 0 and pageCount - 1 by handlePagedKey and reset
     * to 0 on entering scene 4.
     */
    private int pageIndex;
    private int pageCount;
    private int linesPerPage;
    private int itemCount;
    public BattleScene sceneView;
    private static Random random;
    /**
     * Number of packed character frames; imageOffsets[imageCount] is where those frames end, and
     * the seven entries after it bound the extra images read by loadResources.
     */
    private final int imageCount;
    /**
     * Index of the frame currently decoded into frameImage, or -1 when none is cached or the last
     * decode failed.
     */
    private int loadedFrame;
    private byte[] imageData;
    private int[] imageOffsets;
    public Image frameImage;
    /**
     * Character counts of the eight about-page lines, consumed in order from aboutText by
     * paintAbout.
     */
    private byte[] lineLengths;
    private String aboutText;
    /**
     * Holds 4-character cells read one character per row; cells start at 0, 4, 8, 12 and 16, and
     * cell 16 replaces cell 8 when sound is off.
     */
    private String optionsText;
    private String mainMenuText;
    private final int gridSize;
    /**
     * Fetched lazily from the first Graphics passed to paint, because DirectUtils needs a Graphics
     * to wrap.
     */
    public DirectGraphics directGraphics;
    private Image titleBanner;
    public SoundPlayer music;
    /**
     * Scene that the paged list goes back to: 1 when opened from the main menu, 16 when opened
     * from the in-battle menu.
     */
    private int returnScene;
    private StringTable loneFighterWonList;
    private StringTable heroesWonList;
    private StringTable introList;

    /**
     * Only wires up the host and random source; nothing is drawn until load queues a scene and
     * applyTransition commits it.
     */
    public GameScreen(GameCanvas host) {
        this.nextScene = -1;
        this.linesPerPage = 8;
        this.imageCount = 56;
        this.loadedFrame = -1;
        this.lineLengths = new byte[] { 10, 1, 7, 7, 10, 1, 13, 16 };
        this.aboutText = "三国无敌之三英战吕布 版本：V1.0中国大陆地区由示例网络公司\u72ec\u5bb6\u53d1\u884c (C) 样本工坊 2004Power by EXAMPLE";
        this.optionsText = "\u7ee7\u7eed\u6e38\u620f\u6e38\u620f\u8bf4\u660e\u97f3\u6548 \u5f00\u9000\u51fa\u6e38\u620f\u97f3\u6548 \u5173";
        this.mainMenuText = "\u5f00\u59cb\u6e38\u620f\u6e38\u620f\u8bf4\u660e\u5173  \u4e8e\u9000\u51fa\u6e38\u620f";
        this.gridSize = 4;
        this.host = host;
        GameCanvas.keepLightsOn();
        this.scene = -1;
        GameScreen.random = new Random(System.currentTimeMillis());
        GameScreen.random.setSeed(System.currentTimeMillis());
    }

    /**
     * Maps a non-negative random int into the inclusive range min..max; for min 2 and max 5 the
     * modulus is 4, giving 0 to 3, then 2 to 5.
     */
    public static int randomInt(final int min, final int max) {
        return Math.abs(GameScreen.random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Decodes one packed frame into frameImage, keeping a single cached image, so callers must
     * draw it before loading the next one. An index of imageCount or more leaves the current image
     * in place.
     */
    public void loadFrame(final int index) {
        if (index >= this.imageCount) {
            return;
        }
        if (this.loadedFrame == index) {
            return;
        }
        // Cleared before decoding so a failed decode leaves frameImage null and loadedFrame -1,
        // and the next call retries instead of reusing a stale image.
        this.loadedFrame = -1;
        this.frameImage = null;
        try {
            final int start = this.imageOffsets[index];
            // Frame length is the gap to the next offset; offsets 100 and 340 give a 240-byte
            // slice starting at byte 100.
            final int length = this.imageOffsets[index + 1] - this.imageOffsets[index];
            this.frameImage = Image.createImage(this.imageData, start, length);
            this.loadedFrame = index;
        }
        catch (Exception ex) {}
    }

    /**
     * Returns byte 23 of the frame's stored data, the low byte of its PNG height, as a signed
     * byte, without decoding the image.
     * Indexes of 56 and above return 0.
     */
    public int getFrameHeight(final int index) {
        if (index >= this.imageCount) {
            return 0;
        }
        final int start = this.imageOffsets[index];
        return this.imageData[start + 23];
    }

    /**
     * BattleScene must exist before loadResources, which stores several images directly into its
     * fields.
     */
    public void load() {
        this.sceneView = new BattleScene(this);
        this.loadResources();
        this.itemCount = this.instructionList.count;
        // Rounds the page count up: 20 items over 8 lines gives 2 full pages plus a remainder of
        // 4, so 3 pages; 0 items gives 0 pages.
        this.pageCount = this.itemCount / this.linesPerPage;
        if (this.itemCount % this.linesPerPage != 0) {
            ++this.pageCount;
        }
        // Starts the intro at the logo scene; it takes effect on the next applyTransition.
        this.setNextScene(60);
        this.loadState = -100;
    }

    /**
     * Reads one resource in a fixed order: a count byte, that many int offsets, all frame bytes,
     * seven images, sound data and four string tables. Any exception stops reading there, leaving
     * later fields null, and the stream is closed either way.
     */
    private void loadResources() {
        DataInputStream stream = null;
        try {
            // The absolute path resolves from the jar root regardless of which class loads it.
            stream = new DataInputStream("".getClass().getResourceAsStream("/raw"));
            // The offset table must hold at least imageCount + 8 entries, because readImage
            // reaches offsets up to index 63.
            final int frameCount = stream.readUnsignedByte();
            this.imageOffsets = new int[frameCount];
            for (int i = 0; i < frameCount; ++i) {
                this.imageOffsets[i] = stream.readInt();
            }
            // imageOffsets[imageCount] is the end of the last frame, which is also the total byte
            // length of all packed frames.
            this.imageData = new byte[this.imageOffsets[this.imageCount]];
            stream.readFully(this.imageData);
            // Extra images continue the offset table after the frames, so image k is sized by
            // offsets[56 + k + 1] - offsets[56 + k].
            int fileIndex = this.imageCount;
            this.sceneView.backgroundImage = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.sceneView.overlayImage = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.titleBanner = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.logoImage = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.scrollImage = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.sceneView.iconSheet = this.readImage(stream, fileIndex);
            ++fileIndex;
            this.sceneView.gaugeImage = this.readImage(stream, fileIndex);
            ++fileIndex;
            // SoundPlayer and each StringTable read straight on from the same stream, so their
            // order here must match the resource layout.
            this.music = new SoundPlayer(stream);
            this.instructionList = new StringTable(stream);
            this.loneFighterWonList = new StringTable(stream);
            this.heroesWonList = new StringTable(stream);
            this.introList = new StringTable(stream);
        }
        catch (Exception ex) {}
        closeStream(stream);
    }

    /**
     * Reads exactly the byte span the offset table gives for this index and decodes it; any
     * failure yields null.
     */
    private Image readImage(final DataInputStream stream, final int index) {
        try {
            final byte[] data = new byte[this.imageOffsets[index + 1] - this.imageOffsets[index]];
            stream.readFully(data);
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Tolerates a null stream and ignores errors from close.
     */
    public static void closeStream(final DataInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Draws a width by height region of image starting at (sourceX, sourceY) so it lands at the
     * anchor. For source (20, 10) at anchor (50, 60), the clip is 50,60,16,16 and the image is
     * drawn at (30, 50). The clip is then reset to the full 128x128 screen.
     */
    public static void drawClipped(final Graphics g, final Image image, final int anchorX, final int anchorY, final int sourceX, final int sourceY, final int width, final int height) {
        g.setClip(anchorX, anchorY, width, height);
        g.drawImage(image, anchorX - sourceX, anchorY - sourceY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    /**
     * With count 4, index 3 moves to 0 when wrapping and stays at 3 otherwise.
     */
    public static int nextIndex(int index, final int count, final boolean wrap) {
        if (++index >= count) {
            index = (wrap ? 0 : (count - 1));
        }
        return index;
    }

    /**
     * With count 4, index 0 moves to 3 when wrapping and stays at 0 otherwise.
     */
    public static int prevIndex(int index, final int count, final boolean wrap) {
        if (--index < 0) {
            index = (wrap ? (count - 1) : 0);
        }
        return index;
    }

    /**
     * Handles the in-battle menu: -7 resumes the battle; -6 or 5 acts on the cursor; left and
     * right move without wrapping.
     */
    private void handleMenuKey(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.setNextScene(16);
                break;
            }
            case -6:
            case Canvas.KEY_NUM5: {
                switch (this.cursor) {
                    case 0: {
                        this.setNextScene(16);
                        break;
                    }
                    case 1: {
                        this.returnScene = 16;
                        this.setNextScene(4);
                        break;
                    }
                    case 2: {
                        // Toggles between silent and full volume, which paintOptions reads to show
                        // the matching sound cell.
                        SoundPlayer.volume = ((SoundPlayer.volume != 0) ? 0 : 255);
                        break;
                    }
                    case 3: {
                        this.setNextScene(1);
                        break;
                    }
                }
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                this.cursor = prevIndex(this.cursor, 4, false);
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                this.cursor = nextIndex(this.cursor, 4, false);
                break;
            }
        }
    }

    /**
     * Main menu: entry 0 opens the intro list, 1 the paged list, 2 the about page, 3 stops the
     * host; the cursor wraps at both ends.
     */
    private void handleMainMenuKey(final int keyCode) {
        switch (keyCode) {
            case -6:
            case Canvas.KEY_NUM5: {
                switch (this.cursor) {
                    case 0: {
                        this.setNextScene(17);
                        break;
                    }
                    case 1: {
                        this.returnScene = 1;
                        this.setNextScene(4);
                        break;
                    }
                    case 2: {
                        this.setNextScene(3);
                        break;
                    }
                    case 3: {
                        this.host.stop();
                        break;
                    }
                }
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                // Each main-menu entry is exactly 4 characters of mainMenuText, so the entry count
                // is the string length divided by 4.
                this.cursor = prevIndex(this.cursor, this.mainMenuText.length() / 4, true);
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                this.cursor = nextIndex(this.cursor, this.mainMenuText.length() / 4, true);
                break;
            }
        }
    }

    /**
     * Only the battle scene reacts to held keys; every other scene ignores them.
     */
    public void handleHeldKey(final int keyCode, final int idleTicks) {
        switch (this.scene) {
            case 16: {
                this.sceneView.steerPlayer(keyCode);
                break;
            }
        }
    }

    public void handleKey(final int keyCode) {
        switch (this.scene) {
            case 0: {
                // Any key leaves the title scene; 0x0FFFFFFF is GameCanvas's "no key".
                if (keyCode != 0x0FFFFFFF) {
                    this.setNextScene(1);
                    break;
                }
                break;
            }
            case 1: {
                this.handleMainMenuKey(keyCode);
                break;
            }
            // Mode choice: the cursor only ever holds 0 or 1, and confirming starts the round with
            // cursor 1 as the flag before switching to the battle.
            case 2: {
                switch (keyCode) {
                    case -7: {
                        this.setNextScene(1);
                        break;
                    }
                    case -6:
                    case Canvas.KEY_NUM5: {
                        this.sceneView.startRound(this.cursor == 1);
                        this.setNextScene(16);
                        break;
                    }
                    case -3:
                    case -4:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM6: {
                        // Flips 0 to 1 and 1 to 0, so left and right do the same thing.
                        this.cursor = 1 - this.cursor;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -7: {
                        this.setNextScene(1);
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.handlePagedKey(keyCode);
                break;
            }
            case 16: {
                this.sceneView.handleCommand(keyCode);
                break;
            }
            case 17: {
                switch (keyCode) {
                    case -6:
                    case Canvas.KEY_NUM5: {
                        this.setNextScene(2);
                        break;
                    }
                }
                break;
            }
            case 18:
            case 19: {
                switch (keyCode) {
                    case -7: {
                        this.setNextScene(1);
                        break;
                    }
                }
                break;
            }
            case 20: {
                this.handleMenuKey(keyCode);
                break;
            }
        }
    }

    public void update() {
        switch (this.scene) {
            // Cycles frame through 0 to 7; paint shows the prompt while frame is below 4, so it is
            // on for 4 ticks and off for 4.
            case 0: {
                ++this.frame;
                this.frame &= 0x7;
                break;
            }
            case 16: {
                this.sceneView.update();
                break;
            }
            case 60: {
                ++this.frame;
                // Frame starts at 0 after the transition, so the logo holds for 21 updates before
                // the scroll scene is requested.
                if (this.frame > 20) {
                    this.setNextScene(61);
                    break;
                }
                break;
            }
            case 61: {
                // Phase 0 counts frame up to 6 and then restarts it for phase 1. At frame 5 paint
                // places the scroll at 130 minus its width, the same spot phase 1 starts from, so
                // the image does not jump.
                if (this.phase == 0) {
                    ++this.frame;
                    if (this.frame > 5) {
                        this.phase = 1;
                        this.frame = 0;
                        break;
                    }
                    break;
                }
                else {
                    ++this.frame;
                    if (this.frame > 5) {
                        this.setNextScene(62);
                        break;
                    }
                    break;
                }
            }
            case 62: {
                // Phase starts at 0, so the settled logo holds for 20 updates before the title.
                ++this.phase;
                if (this.phase == 20) {
                    this.setNextScene(0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Commits a pending request in one place: it stops sound and resets the counters, then applies
     * per-scene setup. Without the -1 check it would rerun setup every call.
     */
    public void applyTransition() {
        if (this.nextScene < 0) {
            return;
        }
        SoundPlayer.stopPlaying();
        this.scene = this.nextScene;
        this.nextScene = -1;
        this.frame = 0;
        this.phase = 0;
        switch (this.scene) {
            case 0: {
                // The logo and scroll images are drawn only in scenes 60 to 62, so they are
                // released once the title appears.
                this.logoImage = null;
                this.scrollImage = null;
                this.music.play();
                GameCanvas.startPulse(50L);
                break;
            }
            case 1: {
                this.cursor = 0;
                GameCanvas.keepLightsOn();
                break;
            }
            case 4: {
                this.pageIndex = 0;
                break;
            }
            case 16: {
                this.music.play();
                break;
            }
            case 20: {
                this.cursor = 0;
                break;
            }
        }
    }

    public void setNextScene(final int scene) {
        this.nextScene = scene;
    }

    private void paintAbout(final Graphics g) {
        g.setColor(15783441);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0);
        g.drawRect(1, 1, 125, 125);
        g.setColor(0);
        int x = 0;
        int y = 10;
        for (int i = 0; i < 8; ++i) {
            g.drawSubstring(this.aboutText, x, this.lineLengths[i], 5, y, Graphics.TOP | Graphics.LEFT);
            y += 13;
            x += this.lineLengths[i];
        }
        this.drawRightButton(g, "返回", 0);
    }

    public void fillBackground(final Graphics g, final int color) {
        g.setColor(color);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * The font is set every paint because scenes draw text through different helpers; each case
     * paints the whole visible screen for its scene.
     */
    public void paint(final Graphics g) {
        if (this.directGraphics == null) {
            this.directGraphics = DirectUtils.getDirectGraphics(g);
        }
        g.setFont(GameScreen.menuFont);
        switch (this.scene) {
            case 0: {
                this.sceneView.paintBackground(g);
                g.drawImage(this.titleBanner, 4, 1, Graphics.TOP | Graphics.LEFT);
                if (this.frame < 4) {
                    // Drawing the text in black at four one-pixel offsets before the white copy
                    // gives it an outline.
                    g.setColor(0);
                    g.drawString("按任意键开始", 63, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("按任意键开始", 65, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("按任意键开始", 64, 81, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("按任意键开始", 64, 79, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(16777215);
                    g.drawString("按任意键开始", 64, 80, Graphics.TOP | Graphics.HCENTER);
                }
                // The footer lines get a one-pixel black shadow offset down and right beneath the
                // white text.
                g.setColor(0);
                g.drawString("示例网", 65, 115, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("www.portal.example", 65, 128, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(16777215);
                g.drawString("示例网", 64, 114, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("www.portal.example", 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            case 1: {
                this.sceneView.paintBackground(g);
                g.drawImage(this.titleBanner, 4, 1, Graphics.TOP | Graphics.LEFT);
                this.paintMainMenu(g);
                break;
            }
            case 2: {
                this.sceneView.paintBackground(g);
                // Incremented in paint rather than update, so the ring colours swap on every
                // repaint.
                ++this.frame;
                // Draws three concentric ellipses with half-widths 30, 20 and 10 and heights 30,
                // 20 and 10, all centred on (30, 108) or (98, 108) depending on the cursor.
                // Adjacent rings alternate red and yellow.
                int radius = 30;
                for (int i = 0; i < 3; ++i) {
                    if (((this.frame + i & 0x1) == 0x0)) {
                        g.setColor(16711680);
                    }
                    else {
                        g.setColor(16776960);
                    }
                    g.fillArc((this.cursor == 0) ? (30 - radius) : (98 - radius), 115 - (radius >> 1) - 7, radius << 1, radius, 0, 360);
                    radius -= 10;
                }
                // Each loadFrame replaces the single cached image, so every frame is loaded
                // immediately before its draw.
                this.loadFrame(14);
                this.directGraphics.drawImage(this.frameImage, 98, 110, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                this.loadFrame(41);
                g.drawImage(this.frameImage, 50, 105, Graphics.BOTTOM | Graphics.HCENTER);
                this.loadFrame(27);
                g.drawImage(this.frameImage, 20, 105, Graphics.BOTTOM | Graphics.HCENTER);
                this.loadFrame(54);
                g.drawImage(this.frameImage, 35, 115, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(16512);
                g.fillRect(0, 19, 128, 15);
                g.setColor(16777215);
                if (this.cursor == 0) {
                    g.drawString("三 英 战 吕 布", 64, 20, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    g.drawString("吕 布 战 三 英", 64, 20, Graphics.TOP | Graphics.HCENTER);
                }
                this.drawLeftButton(g, "开始", 0);
                this.drawRightButton(g, "返回", 0);
                break;
            }
            case 3: {
                this.paintAbout(g);
                break;
            }
            case 4: {
                this.paintPagedList(g);
                break;
            }
            case 16: {
                this.sceneView.paintScene(g);
                break;
            }
            case 17: {
                this.paintList(g, this.introList);
                this.drawLeftButton(g, "开始", 0);
                break;
            }
            case 18: {
                this.paintList(g, this.heroesWonList);
                this.drawRightButton(g, "结束", 0);
                break;
            }
            case 19: {
                this.paintList(g, this.loneFighterWonList);
                this.drawRightButton(g, "结束", 0);
                break;
            }
            case 20: {
                this.paintOptions(g);
                break;
            }
            case 60: {
                this.fillBackground(g, 16777215);
                g.drawImage(this.logoImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 61: {
                this.fillBackground(g, 16777215);
                g.drawImage(this.logoImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                if (this.phase == 0) {
                    // Phase 0 slides the scroll in from off the left edge by 26 pixels per tick of
                    // frame.
                    g.drawImage(this.scrollImage, this.frame * 26 - this.scrollImage.getWidth(), 128, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                // Phase 1 eases it 1 pixel left per tick, ending at 125 minus its width, where
                // scene 62 draws it.
                g.drawImage(this.scrollImage, 130 - this.scrollImage.getWidth() - this.frame, 128, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 62: {
                this.fillBackground(g, 16777215);
                g.drawImage(this.logoImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.scrollImage, 130 - this.scrollImage.getWidth() - 5, 128, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
        }
    }

    public void drawLeftButton(final Graphics g, final String label, final int color) {
        g.setColor(color);
        g.drawString(label, 6, 114, Graphics.TOP | Graphics.LEFT);
    }

    public void drawRightButton(final Graphics g, final String label, final int color) {
        g.setColor(color);
        // The label ends at x 122.
        g.drawString(label, 122, 114, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Draws each 4-character cell as a vertical column, one character every 14 pixels. Column col
     * at x 33 + 17*col sits 2 pixels inside tab col + 1, which drawTabs highlights when cursor
     * equals col.
     */
    private void paintOptions(final Graphics g) {
        final int top = 59;
        this.drawTabs(g, top);
        g.setColor(0);
        int x = 33;
        for (int col = 0; col < 4; ++col) {
            int pos = col << 2;
            switch (col) {
                case 2: {
                    if (SoundPlayer.volume == 0) {
                        pos = 16;
                        break;
                    }
                    break;
                }
            }
            int y = top + 8;
            for (int i = 0; i < 4; ++i) {
                g.drawSubstring(this.optionsText, pos + i, 1, x, y, Graphics.TOP | Graphics.LEFT);
                y += 14;
            }
            x += 17;
        }
    }

    /**
     * Same column layout as paintOptions, taking cell col of mainMenuText without any
     * substitution.
     */
    private void paintMainMenu(final Graphics g) {
        final int top = 59;
        this.drawTabs(g, top);
        g.setColor(0);
        int x = 33;
        for (int col = 0; col < 4; ++col) {
            int y = top + 8;
            for (int i = 0; i < 4; ++i) {
                g.drawSubstring(this.mainMenuText, (col << 2) + i, 1, x, y, Graphics.TOP | Graphics.LEFT);
                y += 14;
            }
            x += 17;
        }
    }

    /**
     * Shows up to linesPerPage entries starting at pageIndex * linesPerPage, stopping early at
     * itemCount. With 20 items, page index 1 shows entries 8 to 15. The arrows appear only when a
     * neighbouring page exists.
     */
    private void paintPagedList(final Graphics g) {
        g.setColor(15783441);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0);
        g.drawRect(1, 1, 125, 125);
        g.setColor(0);
        if (this.pageIndex > 0) {
            g.drawString("<", 2, 64, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("<", 4, 64, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.pageIndex < this.pageCount - 1) {
            g.drawString(">", 125, 64, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString(">", 123, 64, Graphics.BOTTOM | Graphics.RIGHT);
        }
        int y = 7;
        int index = this.pageIndex * this.linesPerPage;
        for (int i = 0; i < this.linesPerPage && index < this.itemCount; ++i, ++index) {
            g.drawString(this.instructionList.getString(index), 10, y, Graphics.TOP | Graphics.LEFT);
            y += 13;
        }
        g.drawString("- " + (this.pageIndex + 1) + "/" + this.pageCount + " -", 64, 114, Graphics.TOP | Graphics.HCENTER);
        this.drawRightButton(g, "返回", 0);
    }

    /**
     * Left and right clamp pageIndex to the first and last page instead of wrapping; -7 returns to
     * whichever scene opened the list.
     */
    private void handlePagedKey(final int keyCode) {
        switch (keyCode) {
            case -3:
            case Canvas.KEY_NUM4: {
                --this.pageIndex;
                if (this.pageIndex < 0) {
                    this.pageIndex = 0;
                    break;
                }
                break;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                ++this.pageIndex;
                if (this.pageIndex >= this.pageCount) {
                    this.pageIndex = this.pageCount - 1;
                    break;
                }
                break;
            }
            case -7: {
                this.setNextScene(this.returnScene);
                break;
            }
        }
    }

    private void drawRow(final Graphics g, final int x, final int y, final int width, final int height, final int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawLine(x, y + 2, x + width - 1, y + 2);
        g.drawLine(x, y + 4, x + width - 1, y + 4);
        g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);
        g.drawLine(x, y + height - 5, x + width - 1, y + height - 5);
    }

    /**
     * Six 15-pixel strips, 17 pixels apart from x 14. The outer strips hold the arrows, each drawn
     * twice 2 pixels apart to look bold, so the four inner strips match the four menu columns.
     */
    private void drawTabs(final Graphics g, final int top) {
        g.setColor(15783441);
        for (int i = 0; i < 6; ++i) {
            this.drawRow(g, 14 + 17 * i, top, 15, 68, (i == this.cursor + 1) ? 16776960 : 15783441);
        }
        g.setColor(0);
        g.drawString("<", 16, top + 29, Graphics.TOP | Graphics.LEFT);
        g.drawString(">", 105, top + 29, Graphics.TOP | Graphics.LEFT);
        g.drawString("<", 18, top + 29, Graphics.TOP | Graphics.LEFT);
        g.drawString(">", 103, top + 29, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws every entry of the table 13 pixels apart from y 7, with no paging, so the table must
     * fit on one screen.
     */
    private void paintList(final Graphics g, final StringTable table) {
        g.setColor(15783441);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0);
        g.drawRect(1, 1, 125, 125);
        g.setColor(0);
        int y = 7;
        for (int i = 0; i < table.count; ++i) {
            g.drawString(table.getString(i), 4, y, Graphics.TOP | Graphics.LEFT);
            y += 13;
        }
    }

    static {
        // Uses one small plain system font for all screen text.
        GameScreen.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
