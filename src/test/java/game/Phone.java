package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as its host runs it: game.Gamelet started by MicroEmulator in its headless mode, its
 * classes loaded by MicroEmulator's MIDlet class loader and so reached here by reflection. Keys
 * go in through GameCanvas.keyPressed and keyReleased on the host's event thread, where the
 * game's own frame loop runs paint, and with it every frame's logic.
 */
class Phone {

    /**
     * Soft and arrow keys have negative codes. Digits and * go in as their character codes, as
     * MIDP numbers them, so '5' is 53 and STAR is '*'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, LEFT = -3, RIGHT = -4, STAR = 42;
    /**
     * The value the canvas's key fields hold once a frame has taken the key.
     */
    static final int NO_KEY = 0x0FFFFFFF;

    final MIDlet midlet;
    final Object canvas;
    /** The scenes the game went through from its start to the title. */
    final List<Integer> startScenes = new ArrayList<Integer>();

    /** Starts the MIDlet and waits for its title scene. */
    Phone() throws Exception {
        Headless.main(new String[] { "game.Gamelet" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // A Gamelet loaded by the test's own class loader would be a second copy of the classes,
        // not the one the host runs.
        if (!midlet.getClass().getName().equals("game.Gamelet")
                || midlet.getClass().getClassLoader() == Phone.class.getClassLoader()) {
            fail("the host did not start game.Gamelet through its own class loader");
        }
        canvas = get(midlet, "canvas");
        waitFor("the title", () -> {
            int scene = scene();
            // Negative scenes are left out. A scene is added only when it differs from the last
            // one added, because the condition is polled many times while a scene lasts.
            if (scene >= 0 && (startScenes.isEmpty() || startScenes.get(startScenes.size() - 1) != scene)) {
                startScenes.add(scene);
            }
            return scene == 0;
        });
    }

    /** Stops the game unless it has ended already. */
    void close() throws Exception {
        // After an exit the MIDlet is already destroyed, and stop would wait for nothing.
        if (!(Boolean) get(midlet, "destroyed")) {
            stop();
        }
    }

    /** Ends the frame loop, as the main menu's exit does. */
    void stop() throws Exception {
        call(canvas, "stop");
        waitForExit();
    }

    /** Waits until the MIDlet has told the host that it is destroyed. */
    void waitForExit() throws Exception {
        waitFor("notifyDestroyed", () -> (Boolean) get(midlet, "destroyed"));
    }

    Object screen() throws Exception {
        return get(canvas, "engine");
    }

    Object battle() throws Exception {
        return get(screen(), "sceneView");
    }

    /** Player one (1) or player two (2). */
    Object fighter(int player) throws Exception {
        return get(battle(), player == 1 ? "playerOne" : "playerTwo");
    }

    int[] gauges() throws Exception {
        return (int[]) get(battle(), "gaugeValues");
    }

    int scene() throws Exception {
        return (Integer) get(screen(), "scene");
    }

    int cursor() throws Exception {
        return (Integer) get(screen(), "cursor");
    }

    /** Presses and releases each key between two frames, and waits for a frame to take it. */
    void press(int... keys) throws Exception {
        for (final int key : keys) {
            // Press and release go in one task, so no frame runs between them and the frame sees
            // both.
            onEventThread(() -> {
                call(canvas, "keyPressed", key);
                return call(canvas, "keyReleased", key);
            });
            waitFor("the key to be taken", () -> (Integer) get(canvas, "releasedKey") == NO_KEY);
            // The empty task runs after the frame that took the key, so that frame's logic is done
            // before the caller reads the game's fields.
            onEventThread(() -> null);
        }
    }

    void hold(final int key) throws Exception {
        onEventThread(() -> call(canvas, "keyPressed", key));
        waitFor("the key to be taken", () -> (Integer) get(canvas, "pendingKey") == NO_KEY);
        onEventThread(() -> null);
    }

    void release(final int key) throws Exception {
        onEventThread(() -> call(canvas, "keyReleased", key));
        waitFor("the release to be taken", () -> (Integer) get(canvas, "releasedKey") == NO_KEY);
        onEventThread(() -> null);
    }

    void waitForScene(final int scene) throws Exception {
        waitFor("scene " + scene, () -> scene() == scene);
    }

    /** Goes from the title through the main menu, the story and the side choice to the fight. */
    void startFight(boolean loneFighterSide) throws Exception {
        press('0');
        waitForScene(1);
        press('5');
        waitForScene(17);
        press('5');
        waitForScene(2);
        if (loneFighterSide) {
            // Cursor 1 of the side choice is the lone fighter.
            press('6');
        }
        press('5');
        waitFor("the fight", () -> (Integer) get(battle(), "state") == 2);
    }

    /** Runs the code on the host's event thread, between two frames, and waits for it. */
    void onEventThread(final Callable<?> code) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                code.call();
            } catch (Throwable e) {
                failure[0] = e;
            }
            done.countDown();
        });
        // A stalled event thread fails the test after ten seconds instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("the event thread did not run the code");
        }
        // Assertion failures are Errors; they are thrown as they are, so the test reports their
        // message.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 30 seconds; the condition runs on the test thread, not the
        // event thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** A field of an object, or a static field of a class. */
    static Object get(Object owner, String name) throws Exception {
        // A Class owner means a static field, which is read with a null instance.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Matched by name and parameter count only: the first such method found, subclass
                // first, is called. Exceptions the method throws come out wrapped in
                // InvocationTargetException.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(owner instanceof Class ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Walks up the superclasses, so private fields declared in a base class are found; a field
        // of the same name lower down hides them.
        for (; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
