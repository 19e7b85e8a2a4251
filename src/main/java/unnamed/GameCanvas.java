/*
 * Runs the screen and frame loop: run asks for a repaint about every 70 ms on its own thread, and
 * paint both advances the game through GameScreen and draws it, so logic and drawing share one
 * pace. Key callbacks store the latest press, the held key and a release, which applyInput hands
 * to the engine once per frame, and also pack typed digits into keySequence for matchSequence to
 * test. Static helpers drive a backlight pulse or a steady light from the loop, and vibration.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    private final long frameDelay = 70; //ms

    //Input
    public int pendingKey;
    public int heldKey;
    public int releasedKey;
    public int idleTicks;
    public static long keySequence = 0;

    //State
    private GameScreen engine;
    private boolean stopped;
    private static long effectStart;
    private static long effectEnd;
    private static boolean lightsOn;
    private static int effectMode;
    public static boolean vibrationEnabled = true;

    public GameCanvas()
    {
        engine = new GameScreen(this);
        // 0x0FFFFFFF marks "no key" in all three input slots.
        pendingKey = 0x0FFFFFFF;
        heldKey = 0x0FFFFFFF;
        releasedKey = 0x0FFFFFFF;
        idleTicks = 0;
        stopped = false;
    }

    //=== Input ===

    public void stop()
    {
        stopped = true;
    }

    public void run()
    {
        long frameEnd;

        //Обновление экрана
        try { while (!stopped)
        {
            updateEffect();
            frameEnd = System.currentTimeMillis();
            frameEnd += frameDelay;
            // serviceRepaints blocks until paint has run, so the wait below only fills what is
            // left of the 70 ms; a slower frame is followed at once by the next.
            repaint();
            serviceRepaints();
            while (frameEnd > System.currentTimeMillis())
            {
                Thread.yield();
            }
        }} catch (Exception e) {}

        // Reached when stop() ends the loop or an exception breaks out of it.
        Gamelet.instance.notifyDestroyed();
    }

    //=== Действия ===

    private void updateFrame()
    {
        // A negative loadState means loading is finished; otherwise each frame keeps loading
        // instead of updating.
        if (engine.loadState < 0)
        {
            engine.applyTransition();
            applyInput();
            engine.update();
        }
        else
        {
            engine.load();
        }
        System.gc();
    }

    //Применить ввод.
    private void applyInput()
    {
        // The press is handed over once and then cleared; the held key goes on every frame, with
        // idleTicks counting frames since that press, starting at 1.
        engine.handleKey(pendingKey);
        pendingKey = 0x0FFFFFFF;

        idleTicks++;
        engine.handleHeldKey(heldKey, idleTicks);
        // A release clears the held key only after this frame has still passed it on.
        if (releasedKey != 0x0FFFFFFF)
        {
            releasedKey = 0x0FFFFFFF;
            heldKey = 0x0FFFFFFF;
        }
    }

    //Отрисовать кадр.
    public void paint(Graphics graphics)
    {
        if (engine == null) return;

        updateFrame();

        if (engine.loadState < 0)
        {
            engine.paint(graphics);
        }
    }

    //=== Обработчики ввода ===

    public void keyPressed(int key)
    {
        pushKey(key);

        pendingKey = key;
        heldKey = key;
        idleTicks = 0;
    }

    public void keyReleased(int key)
    {
        releasedKey = key;
    }

    // Сохранить нажатие кнопки в буфер.
    private static void pushKey(int key)
    {
        // Only the digits 1 to 9 are recorded; any other key clears the sequence.
        if (key > KEY_NUM9)
        {
            clearKeySequence();
            return;
        }
        else if (key < KEY_NUM1)
        {
            clearKeySequence();
            return;
        }

        // Добавить нажатие в буфер.
        long digit = key - KEY_NUM1 + 1;
        // Keeping 14 digits before the shift caps the buffer at 15, dropping the oldest. Example:
        // pressing 2 then 6 gives 0x26, and since digits are 1 to 9 a zero nibble only appears
        // above the oldest one.
        keySequence &= 0xffffffffffffffL;
        keySequence <<= 4;
        keySequence |= digit;
    }

    //Очистить буфер последовательности нажатых кнопок.
    public static void clearKeySequence()
    {
        keySequence = 0;
    }

    // Проверить на совпадение.
    public static boolean matchSequence(long pattern) {
        // Tries the pattern at each digit position, newest first; the AND test filters and the
        // loop confirms each nibble. Example: 0x23 fails against 0x1236 at first but matches after
        // one shift, so a pattern may sit anywhere in the buffer.
        for (long seq = keySequence; seq > 0; seq >>= 4) {
            // Сравнить текущий буфер с заданной последовательностью кнопок.
            if ((seq & pattern) == pattern) {
                long rest = pattern;
                long s = seq;
                while ((rest > 0) && ((s & 0xf) == (rest & 0xf))) {
                    s >>= 4;
                    rest >>= 4;
                }

                // Проверить все кнопки на совпадение.
                if (rest == 0) return true;
            }
        }
        return false;
    }

    //=== Обратная связь ===

    //Включить подсветку.
    public static void turnLightsOn(long duration)
    {
        effectStart = System.currentTimeMillis();
        effectEnd = effectStart + duration;

        lightsOn = true;
        DeviceControl.setLights(0, 100);
    }

    //Выключить подсветку.
    public static void turnLightsOff(long duration)
    {
        effectStart = System.currentTimeMillis();
        effectEnd = effectStart + duration;

        lightsOn = false;
        DeviceControl.setLights(0, 0);
    }

    // Обновить состояние эффекта подсветки
    private static void updateEffect()
    {
        // Mode 1 flips the light each time its window ends, keeping the same length; mode 2
        // re-lights for another second; other modes do nothing.
        switch (effectMode)
        {
            case 1:
                if (effectEnd <= System.currentTimeMillis())
                {
                    if (lightsOn)
                    {
                        turnLightsOff(effectEnd - effectStart);
                    }
                    else
                    {
                        turnLightsOn(effectEnd - effectStart);
                    }
                }
                break;
            case 2:
                if (effectEnd <= System.currentTimeMillis())
                    turnLightsOn(1000);
                break;
        }
    }

    //Мигание подсветки с заданным периодом.
    public static void startPulse(long duration)
    {
        effectMode = 1;
        turnLightsOn(duration);
    }

    //Постоянно поддерживать подсветку включённой.
    public static void keepLightsOn()
    {
        effectMode = 2;
        turnLightsOn(1000);
    }

    //Вибрация.
    public static void vibrate(int time, int strength)
    {
        if (vibrationEnabled) try
        {
            DeviceControl.startVibra(time, strength);
        }
        catch (Exception e)
        {
            // The first failure turns vibration off for the rest of the run.
            vibrationEnabled = false;
        }
    }
}
