/*
 * Walks the game's jobs in the order a player meets them, from start-up through the menus, the
 * story and the side choice to the fight and its ends. Each test builds a fresh Phone, which
 * starts the MIDlet in the headless host and reaches its fields by reflection. Keys go in through
 * press, hold and release, and checks wait on scene numbers or field values rather than on time:
 * title 0, main menu 1, side choice 2, scene 3, instructions 4, fight 16, story 17, heroes' win 18
 * and in-fight menu 20.
 */
package game;

import static game.Phone.LEFT_SOFT;
import static game.Phone.RIGHT;
import static game.Phone.RIGHT_SOFT;
import static game.Phone.STAR;
import static game.Phone.call;
import static game.Phone.get;
import static game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each of the game's jobs, from the MIDlet's start as the host runs it. */
public class JobsTest {

    private Phone phone;

    @After
    public void close() throws Exception {
        // Stops the frame loop only if the test has not already ended the MIDlet itself.
        phone.close();
    }

    private int soundState() throws Exception {
        // The music object holds a Sound, whose getState gives 0 (SOUND_PLAYING) or 1
        // (SOUND_STOPPED).
        return (Integer) call(get(get(phone.screen(), "music"), "sound"), "getState");
    }

    private int fighterField(int player, String name) throws Exception {
        return (Integer) get(phone.fighter(player), name);
    }

    @Test
    public void startUpLoadsAndShowsTheLogoScenesThenTheTitle() throws Exception {
        phone = new Phone();
        // startScenes adds a scene only when it differs from the last one seen, so this expects
        // the three logo scenes, in order, before title 0.
        assertEquals(Arrays.asList(60, 61, 62, 0), phone.startScenes);
        // 14 is the number of MENU_LIST lines that MakeData writes to /raw.
        assertEquals(14, get(get(phone.screen(), "instructionList"), "count"));
        assertEquals("the title tune plays", 0, soundState());
        // effectMode is static, so get is handed the canvas's class rather than the canvas.
        assertEquals("the backlight pulses", 1, get(phone.canvas.getClass(), "effectMode"));
        MIDletAccess host = MIDletBridge.getMIDletAccess(phone.midlet);
        host.pauseApp();
        host.startApp();
        assertSame("a resume goes on with the running canvas", phone.canvas,
                get(phone.midlet, "canvas"));
    }

    @Test
    public void titleBlinksItsPromptAndAnyKeyOpensTheMainMenu() throws Exception {
        phone = new Phone();
        // The two waits see the frame counter pass 4 and then wrap back below it, which is one
        // full blink of the prompt.
        waitFor("the prompt to go", () -> (Integer) get(phone.screen(), "frame") >= 4);
        waitFor("the prompt to come back", () -> (Integer) get(phone.screen(), "frame") < 4);
        phone.press('9');
        phone.waitForScene(1);
    }

    @Test
    public void mainMenuMovesAndChooses() throws Exception {
        phone = new Phone();
        // '1' leaves the title, '6' and RIGHT each move the cursor on by one, and LEFT_SOFT
        // chooses entry 2.
        phone.press('1');
        phone.waitForScene(1);
        phone.press('6');
        assertEquals(1, phone.cursor());
        phone.press(RIGHT);
        assertEquals(2, phone.cursor());
        phone.press(LEFT_SOFT);
        phone.waitForScene(3);
    }

    @Test
    public void instructionsTurnPagesAndGoBack() throws Exception {
        phone = new Phone();
        // pageCount is 2 because the 14 lines at eight a page round up to two pages.
        phone.press('1', '6', '5');
        phone.waitForScene(4);
        assertEquals(2, get(phone.screen(), "pageCount"));
        phone.press('6');
        assertEquals(1, get(phone.screen(), "pageIndex"));
        phone.press(RIGHT_SOFT);
        phone.waitForScene(1);
    }

    @Test
    public void aboutGoesBackToTheMenu() throws Exception {
        phone = new Phone();
        phone.press('1', '6', '6', '5');
        phone.waitForScene(3);
        phone.press(RIGHT_SOFT);
        phone.waitForScene(1);
    }

    @Test
    public void storyGoesOnToTheSideChoice() throws Exception {
        phone = new Phone();
        phone.press('1', '5');
        phone.waitForScene(17);
        phone.press(LEFT_SOFT);
        phone.waitForScene(2);
    }

    @Test
    public void sideChoiceGoesBackOrStartsTheFightOnTheChosenSide() throws Exception {
        phone = new Phone();
        phone.press('1', '5', '5');
        phone.waitForScene(2);
        // RIGHT_SOFT backs out to the menu, and '6' then picks side 1. That choice flips the
        // fight, so player one gets resource 0, the lone fighter, and player two gets resource 1.
        phone.press(RIGHT_SOFT);
        phone.waitForScene(1);
        phone.press('5', '5');
        phone.waitForScene(2);
        phone.press('6');
        assertEquals(1, phone.cursor());
        phone.press(LEFT_SOFT);
        phone.waitForScene(16);
        assertEquals(true, get(phone.battle(), "flipped"));
        assertEquals("the player is the lone fighter", 0, fighterField(1, "resourceId"));
        assertEquals(1, fighterField(2, "resourceId"));
    }

    @Test
    public void fightStartsWithItsIntroAndTakesThePlayersKeys() throws Exception {
        phone = new Phone();
        phone.press('1', '5', '5', '5');
        phone.waitForScene(16);
        // State 1 is the intro and state 2 the fight, which takes keys.
        assertEquals("the intro", 1, get(phone.battle(), "state"));
        waitFor("the fight", () -> (Integer) get(phone.battle(), "state") == 2);

        int x = fighterField(1, "x");
        phone.press('6');
        assertEquals("6 steps forward", x + 2, fighterField(1, "x"));
        // hold leaves '4' down across frames, so one press both blocks and steps back.
        phone.hold('4');
        assertTrue("4 blocks", (Boolean) get(phone.fighter(1), "blocking"));
        assertTrue("4 steps back", fighterField(1, "x") < x + 2);
        phone.release('4');

        // Every combo starts from action 0, so each press waits for standing first. '5' matches
        // combo 5, giving action 7, and '2' matches combo 2, giving the jump, action 13.
        waitFor("standing", () -> fighterField(1, "action") == 0);
        phone.press('5');
        waitFor("the light hit", () -> fighterField(1, "action") == 7);
        waitFor("standing", () -> fighterField(1, "action") == 0);
        phone.press('2');
        waitFor("the jump", () -> fighterField(1, "action") == 13 && fighterField(1, "altitude") > 0);

        phone.press(STAR);
        assertEquals("* turns round", -1, fighterField(1, "direction"));
        // Player two gets no keys here, so any move or action it makes comes from the game.
        waitFor("the opponent to act", () -> fighterField(2, "action") != 0 || fighterField(2, "x") != 0);
    }

    @Test
    public void inFightMenuContinuesOrQuits() throws Exception {
        phone = new Phone();
        phone.startFight(false);
        phone.press(LEFT_SOFT);
        phone.waitForScene(20);
        phone.press(RIGHT_SOFT);
        phone.waitForScene(16);
        phone.press(LEFT_SOFT);
        phone.waitForScene(20);
        phone.press('5');
        phone.waitForScene(16);
        phone.press(LEFT_SOFT, '6', '6', '6', '5');
        phone.waitForScene(1);
    }

    @Test
    public void soundEntryTogglesAndAMutedSoundIsNotPlayed() throws Exception {
        phone = new Phone();
        phone.startFight(false);
        assertEquals("the fight's tune plays", 0, soundState());
        // In-fight entry 2 toggles the sound: the static volume drops to 0 and the tune stays
        // stopped on return, while a second toggle sets 255 and plays the tune again.
        phone.press(LEFT_SOFT, '6', '6', '5');
        assertEquals(0, get(get(phone.screen(), "music").getClass(), "volume"));
        phone.press(RIGHT_SOFT);
        phone.waitForScene(16);
        assertEquals("muted", 1, soundState());
        phone.press(LEFT_SOFT, '6', '6', '5', RIGHT_SOFT);
        phone.waitForScene(16);
        assertEquals(255, get(get(phone.screen(), "music").getClass(), "volume"));
        assertEquals(0, soundState());
    }

    @Test
    public void endScreenOfTheWinningSideGoesBackToTheMenu() throws Exception {
        phone = new Phone();
        phone.startFight(false);
        // No frame runs between these two steps. Gauge 0 is player two's in this unflipped fight,
        // and damage 1 takes 5, so a gauge of 1 empties.
        phone.onEventThread(() -> {
            phone.gauges()[0] = 1;
            return call(phone.fighter(2), "takeDamage", 1);
        });
        phone.waitForScene(18);
        phone.press(RIGHT_SOFT);
        phone.waitForScene(1);
    }

    @Test
    public void exitEndsTheFrameLoopAndTheMidlet() throws Exception {
        phone = new Phone();
        // '4' wraps the cursor from entry 0 back to entry 3, and holding '5' chooses it. The
        // MIDlet then ends itself, so close skips stop.
        phone.press('1', '4');
        phone.hold('5');
        phone.waitForExit();
        assertEquals(true, get(phone.canvas, "stopped"));
    }
}
