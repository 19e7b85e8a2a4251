/*
 * Runs one two-fighter battle as a small state machine. startRound loads each side's character,
 * refills the shared gauges and calls beginIntro, which sets state 1, where update plays a
 * four-phase intro animation. State 2 is the fight, where each update moves, steers and hit-tests
 * both fighters. State 5, entered through enterEnding, repeats that logic at a quarter rate until
 * a fighter reaches action 5 and a next scene is chosen. paintScene reads the same state, phase
 * and offset fields that update changes, and both fighters index gaugeValues and characterMask by
 * their resourceId.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene {

    private final int bgColor = 0x775588;
    /**
     * Holds two characters per character; paintGauges draws the characters at resourceId*2 and
     * resourceId*2+1 as a fighter's name, so resourceId 3 reads characters 6 and 7.
     */
    public final String label = "\u5415\u5e03\u5218\u5907\u5173\u7fbd\u5f20\u98de    ";

    //Фон
    public Image overlayImage;
    public Image iconSheet;
    public Image gaugeImage;
    public Image backgroundImage;

    /**
     * Set by startRound; it decides which character each player loads, whether the gauge art and
     * bars are mirrored, and which of scenes 18 and 19 follows the ending.
     */
    public boolean flipped = false;

    //Игровые данные
    public int state;
    /**
     * state is 1 for the intro, 2 for the fight and 5 for the ending, and paintScene and update
     * ignore other values; phase (0 to 3) and offset drive the intro, with offset a pixel position
     * in phases 0 to 2 and a tick count in phase 3.
     */
    private int phase;
    private int offset;
    private int tickCounter;
    private int frameIndex;

    //Строение
    public GameScreen engine;

    //Бойцы
    public Fighter playerOne;
    public Fighter playerTwo;

    /**
     * Four health values indexed by fighter resourceId, each refilled to 200 per round;
     * Fighter.takeDamage lowers them and clamps them at 0.
     */
    public int[] gaugeValues;
    /**
     * Bits 1 to 3 mark which characters can still be switched to; bit 0 is never used by
     * switchCharacter.
     */
    public int characterMask;

    /**
     * The fighters are linked to each other here because most Fighter methods read the opponent.
     */
    public BattleScene(GameScreen engine)
    {
        this.engine = engine;
        playerOne = new Fighter(this, true);
        playerTwo = new Fighter(this, false);

        playerOne.setOpponent(playerTwo);
        playerTwo.setOpponent(playerOne);

        gaugeValues = new int[4];
    }

    //Пустой обработчик перехода
    public void onRoundEnd() {}

    // Перейти в состояние драки.
    private void enterFightState()
    {
        state = 2;
    }

    // Начать эпизод.
    private void beginIntro(int episode)
    {
        // status counts a fighter's wins, so once either has reached 2 no new intro starts.
        if ((playerOne.status == 2) || (playerTwo.status == 2)) return;

        state = 1;
        phase = 0;
        offset = 3;

        // Clears typed digits so keys pressed before the intro cannot fire a combo when the fight
        // begins.
        GameCanvas.clearKeySequence();

        // reset calls setAction(0, 0), which sends a fighter with an empty gauge into action 5, so
        // the gauges must already be refilled, as startRound does before calling here.
        playerOne.reset();
        playerTwo.reset();

        //Сделать переход
        onRoundEnd();
    }

    //Отрисовать сцену.
    public void paintScene(Graphics graphics) {

        // The intro bar is 12 pixels high from y 44, just over the line where the background image
        // starts at y 45.
        int hudY = 44;

        //Отрисовка по состояниям
        switch (state) {
            case 1:
                paintBackground(graphics);
                paintGauges(graphics);
                playerOne.paint(graphics);
                playerTwo.paint(graphics);

                switch (phase)
                {
                    case 0:
                        // выдвинуть полосу
                        graphics.setColor(0x0000ff);
                        // During phase 0 offset grows 3, 6, 12 and so on, so the bar slides out
                        // from the left edge.
                        graphics.fillRect(0, hudY, offset, 12);
                        break;

                    case 1:
                        graphics.setColor(0x0000ff);
                        graphics.fillRect(0, hudY, 128, 12);
                        // The left icon sits at offset - 90 and the right one at 192 - offset; at
                        // offset 128 they reach 38 and 64, having crossed each other.
                        GameScreen.drawClipped(
                                graphics, iconSheet,
                                offset - 64 - 26, hudY - 7,
                                0, 0,
                                26, 26);
                        GameScreen.drawClipped(
                                graphics, iconSheet,
                                -offset + 128 + 64, hudY - 7,
                                0, 27,
                                26, 26);
                        break;

                    // Phase 2 draws like phase 1 while offset falls from 128 to 112, backing the
                    // icons out to 22 and 80, the positions phase 3 then holds.
                    case 2:
                        graphics.setColor(0x0000ff);
                        graphics.fillRect(0, hudY, 128, 12);
                        GameScreen.drawClipped(
                                graphics, iconSheet,
                                offset - 64 - 26, hudY - 7,
                                0, 0,
                                26, 26);
                        GameScreen.drawClipped(
                                graphics, iconSheet,
                                -offset + 128 + 64, hudY - 7,
                                0, 27,
                                26, 26);
                        break;

                    case 3:
                        //показать значки
                        graphics.setColor(0x0000ff);
                        graphics.fillRect(0, hudY, 128, 12);
                        GameScreen.drawClipped(
                                graphics, iconSheet,	//изображение
                                22, hudY - 7,				//краевые коорд
                                0, 0,						//угол обрезки
                                26, 26);				//ширина и высота
                        GameScreen.drawClipped(
                                graphics, iconSheet,
                                80, hudY - 7,				//противоположный угол
                                0, 27,
                                26, 26);
                        break;
                    default:
                        break;
                }
                break;

            // Block overlays are drawn after both fighters so they lie on top of either sprite.
            case 2:
                paintBackground(graphics);
                paintGauges(graphics);
                playerOne.paint(graphics);
                playerTwo.paint(graphics);
                playerOne.paintBlock(graphics);
                playerTwo.paintBlock(graphics);
                break;
            // The ending fills the screen red through the engine and draws no background or
            // gauges.
            case 5:
                engine.fillBackground(graphics, 0xff0000);
                playerOne.paint(graphics);
                playerTwo.paint(graphics);
                playerOne.paintBlock(graphics);
                playerTwo.paintBlock(graphics);
                break;
            default:
                break;
        }//переключение state
    }//paintScene

    //отрисовка полос здоровья
    private void paintGauges(Graphics graphics) {
        int yPos;
        int width;

        //вывод показателя здоровья
        if (flipped)
        {
            //Для зеркально отражённых ресурсов
            engine.directGraphics.drawImage(
                    gaugeImage,
                    64, 1,
                    Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);

            //set gauge colour
            graphics.setColor(0xffff00);

            //нарисовать полосу здоровья
            for (int i = 1; i < 4; i++) {
                // Reserve gauges 1 to 3 are one-pixel lines at y 10, 12 and 14, each value >> 2
                // pixels long, so 200 gives 50 pixels.
                if (gaugeValues[i] > 0) {
                    width = gaugeValues[i] >> 2;
                    yPos = 8 + (i << 1);
                    graphics.drawLine(
                                    73, yPos,			//origin = left
                                    73 + width - 1, yPos);
                }
            }

            //Отрисовать основную полосу здоровья
            width = gaugeValues[0] >> 2;
            // The main bar's right edge stays at x 54 and it shrinks toward that edge; at 200 it
            // spans x 5 to 54.
            graphics.fillRect(
                            55 - width, 10,
                            width, 5);
        }
        else
        {
            //Отрисовка без отражения
            engine.directGraphics.drawImage(
                    gaugeImage,
                    64, 1,
                    Graphics.TOP | Graphics.HCENTER, 0);

            //Добавить цвет
            graphics.setColor(0xffff00);

            //Отрисовка дополнительных полос здоровья.
            for (int i = 1; i < 4; i++)
            {
                if (gaugeValues[i] > 0)
                {
                    width = gaugeValues[i] >> 2;
                    yPos = 8 + (i << 1);
                    // Here the reserve lines end at x 54 and grow leftward, while the main bar
                    // below grows rightward from x 73.
                    graphics.drawLine(
                            55 - width, yPos,
                            54, yPos);              //counting right to left
                }
            }

            //Отрисовка основной полосы
            graphics.fillRect(
                            73, 10,
                            gaugeValues[0] >> 2, 5);
        }//draw offset adjusted

        //Отрисовка имени каждого бойца.
        graphics.setColor(0xffffff);
        // Player one's name is left-aligned at x 5 and player two's right-aligned at x 123.
        graphics.drawSubstring(
                label, playerOne.resourceId << 1, 2,	//длина интервала значения
                5, 17,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawSubstring(
                label, playerTwo.resourceId << 1, 2,
                123, 17,
                Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Отрисовка фона
     */
    public void paintBackground(Graphics graphics) {
        //нарисовать фон
        graphics.setColor(bgColor);
        // Fills the strip above the background image, which is drawn from y 45 down.
        graphics.fillRect(0, 0, 128, 45);
        graphics.drawImage(backgroundImage, 0, 45, Graphics.TOP | Graphics.LEFT);
    }

    //== Действия ==

    /**
     * Движение атакующего
     */
    //Управление локальным бойцом
    public void steerPlayer(int key) {
        // Cleared before any check, so blocking holds only for a call that sees key 4 while the
        // fight is on and the fighter is standing.
        playerOne.blocking = false;
        if (state != 2)							//только в состоянии драки
            return;
        if (playerOne.action != 0)				//здесь игнорируется любое значение,
            return;							//кроме стойки

        switch (key) {
            //Block mode
            case Canvas.KEY_NUM4:
                // Key 4 steps back and blocks; key 6 steps forward.
                playerOne.blocking = true;
                playerOne.x -= 2;
                break;

            case Canvas.KEY_NUM6:
                playerOne.x += 2;
                break;

            default:
                break;
        }//conditional block
    }//attack

    //Обработка нажатий для экранов.
    public void handleCommand(int command) {
        // Only the fight state reacts; Fighter.flip also hands player one's old direction to the
        // opponent.
        switch (state) {
            //Бой
            case 2:
                switch (command) {
                    //левая софт-клавиша
                    case -6:
                        engine.setNextScene(20);
                        return;

                    case Canvas.KEY_STAR:
                        playerOne.flip();
                        return;

                    default:
                        return;
                }//menu command case switch
            default:
                break;
        }//screen case switch
    }

    //== Обновление экрана ==

    public void update() {
        //Обновление фреймов анимации
        frameIndex++;
        // frameIndex cycles 0, 1, 2, 3.
        frameIndex &= 3;

        //Логика для текущего состояния
        switch (state) {

            case 1:
                switch (phase) {
                    case 0:
                        // Doubling from 3 takes six updates to pass 128 (3, 6, 12, 24, 48, 96,
                        // 192).
                        offset <<= 1;
                        if (offset > 128) {
                            offset = 0x0;
                            ++phase;
                        }
                        break;

                    case 1:
                        // Eight steps of 16 reach 128; the next one overshoots and is clamped back
                        // to 128.
                        offset += 16;
                        if (offset > 128) {
                            offset = 128;
                            ++phase;
                        }
                        break;

                    case 2:
                        // Going from 128 down to 108 takes five steps, after which phase 3 reuses
                        // offset as a counter from 0.
                        offset -= 4;
                        if (offset < 112) {
                            offset = 0x0;
                            ++phase;
                        }
                        break;

                    case 3:
                        // Eleven more updates pass before the fight starts; the fighters keep
                        // animating through the whole intro.
                        offset++;
                        if (offset > 10)
                            enterFightState();

                    default:
                        break;
                }//draw phase case switch
                playerOne.advanceFrame();
                playerTwo.advanceFrame();
                break;

            //Основная боевая логика
            case 2:
                // Order matters: animation and movement first, then player one's typed combos and
                // player two's random choice, then clamping that keeps both in the arena and
                // apart, and only then the hit tests, which read the final positions and frames.
                playerOne.advanceFrame();
                playerTwo.advanceFrame();
                playerOne.checkCombo();
                playerTwo.tryRandomAction();
                playerOne.clampPosition();
                playerTwo.clampPosition();
                playerOne.tryAttack();
                playerTwo.tryAttack();
                break;

            case 5:
                // tickCounter wraps at 4, so the fighters run once every four updates while the
                // scene checks below run on every update.
                tickCounter++;
                tickCounter &= 3;
                if (tickCounter == 0)
                {
                    playerOne.advanceFrame();
                    playerTwo.advanceFrame();
                    playerOne.checkCombo();
                    playerTwo.tryRandomAction();
                    playerOne.clampPosition();
                    playerTwo.clampPosition();
                    playerOne.tryAttack();
                    playerTwo.tryAttack();
                }

                //сделать переход
                if (flipped)
                {
                    // Action 5 is set by Fighter.setAction when a fighter returns to action 0 with
                    // an empty gauge; flipped swaps which scene follows because it swaps which
                    // character each player holds.
                    if (playerOne.action == 5)
                        engine.setNextScene(18);
                    if (playerTwo.action == 5)
                        engine.setNextScene(19);
                }
                else
                {
                    if (playerOne.action == 5)
                        engine.setNextScene(19);
                    if (playerTwo.action == 5)
                        engine.setNextScene(18);
                }
                break;
            default:
                break;
        }//update state case switcher
    }

    //Начать новый раунд.
    public void startRound(boolean flipped) {
        this.flipped = flipped;

        // With flipped set, player one loads character 0 and player two character 1; otherwise the
        // other way round.
        if (this.flipped) {
            playerOne.loadResource(0);
            playerTwo.loadResource(1);
        } else {
            playerOne.loadResource(1);
            playerTwo.loadResource(0);
        }

        SoundPlayer.stopPlaying();

        // 200 in each gauge is drawn as 50 pixels by paintGauges.
        for (int i = 0; i < 4; i++)
            gaugeValues[i] = 200;
        // 0xe sets bits 1, 2 and 3, so characters 1 to 3 all start out available to
        // switchCharacter.
        characterMask = 0xe;

        // Win counts are cleared here, so beginIntro's check against 2 passes for a fresh round.
        playerOne.status = 0;
        playerTwo.status = 0;

        beginIntro(1);
    }

    //Перейти в завершающее состояние боя.
    public void enterEnding()
    {
        SoundPlayer.stopPlaying();

        // The sound is stopped on every call, but state and tickCounter are set only on the first
        // entry, so repeated calls do not restart the ending's quarter-rate timer.
        if (state == 5) return;

        state = 5;
        tickCounter = 0;
    }

    //Сменить персонажа бойца на следующего доступного
    public void switchCharacter(Fighter fighter)
    {
        // Example: resourceId 1 with mask 0xa (character 2 gone) tries 2, finds its bit clear,
        // then loads 3; from 3 the cycle wraps to 1.
        int nextCharacter = fighter.resourceId + 1;
        // Tries the next one or two characters in the cycle 1, 2, 3; if neither is in
        // characterMask, the fighter is unchanged.
        if (nextCharacter > 3) nextCharacter = 1;

        if ((characterMask & (1 << nextCharacter)) == 0)
        {
            nextCharacter++;
            if (nextCharacter > 3) nextCharacter = 1;

            if ((characterMask & (1 << nextCharacter)) == 0)
                return;
        }

        fighter.loadResource(nextCharacter);
    }
}
