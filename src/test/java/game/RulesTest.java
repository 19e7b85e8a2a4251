/*
 * Checks the rules the jobs rest on, in the running game: the StringTable reader, the canvas's key
 * sequence, menu cursor limits, instruction pages, hit reach and blocking, and hero replacement.
 * Classes come through the MIDlet's class loader and are driven by reflection. Steps that set
 * fields and call methods directly share one onEventThread block, so no frame can move the
 * fighters between them.
 */
package game;

import static game.Phone.LEFT;
import static game.Phone.LEFT_SOFT;
import static game.Phone.RIGHT_SOFT;
import static game.Phone.call;
import static game.Phone.get;
import static game.Phone.set;
import static game.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;

import org.junit.After;
import org.junit.Test;

/** The rules that the jobs rest on, in the running game. */
public class RulesTest {

    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    private Object fighterValue(int player, String name) throws Exception {
        return get(phone.fighter(player), name);
    }

    @Test
    public void stringTableReadsZeroPaddedAndFullRecordsAndNothingOutOfRange() throws Exception {
        phone = new Phone();
        // The data holds record size 4, a big-endian count of 3, then three records: "ab" plus two
        // pad bytes, "abcd" filling its record, and one that starts with a zero. The split at 9
        // falls right after the first record.
        byte[] data = { 4, 0, 0, 0, 3, 'a', 'b', 0, 0, 'a', 'b', 'c', 'd', 0, 'x', 0, 0 };
        // The stream gives the data in two pieces, as a stream from a jar may: a read returns no
        // more than the piece it is in.
        Object table = phone.midlet.getClass().getClassLoader().loadClass("unnamed.StringTable")
                .getConstructor(DataInputStream.class)
                .newInstance(new DataInputStream(new SequenceInputStream(
                        new ByteArrayInputStream(data, 0, 9), new ByteArrayInputStream(data, 9, 8))));
        assertEquals("ab", call(table, "getString", 0));
        assertEquals("abcd", call(table, "getString", 1));
        // The third record reads as empty because it starts with a zero byte, though an 'x'
        // follows it. Indices 3 and -1 lie outside the count of 3.
        assertEquals("", call(table, "getString", 2));
        assertEquals("", call(table, "getString", 3));
        assertEquals("", call(table, "getString", -1));
    }

    @Test
    public void keySequenceKeepsDigitsAndOtherKeysClearIt() throws Exception {
        phone = new Phone();
        Class<?> canvas = phone.canvas.getClass();
        phone.press('1', '3', '9');
        // Each digit key fills one hex digit, so '1', '3', '9' give 0x139.
        assertEquals(0x139L, get(canvas, "keySequence"));
        // 0x13 and 0x9 are unbroken runs of the keys pressed, so they match. 0x19 skips the 3 and
        // does not match.
        assertEquals(true, call(canvas, "matchSequence", 0x13L));
        assertEquals(true, call(canvas, "matchSequence", 0x9L));
        assertEquals(false, call(canvas, "matchSequence", 0x19L));
        phone.press('0');
        assertEquals(0L, get(canvas, "keySequence"));
    }

    @Test
    public void mainMenuWrapsRoundAndTheInFightMenuHoldsAtItsEnds() throws Exception {
        phone = new Phone();
        // The main menu wraps both ways: back from 0 gives 3, and on from 3 gives 0.
        phone.press('1', '4');
        assertEquals(3, phone.cursor());
        phone.press('6');
        assertEquals(0, phone.cursor());
        phone.press(LEFT);
        assertEquals(3, phone.cursor());

        // Three presses of '4' bring the cursor from 3 to 0. Three presses of '5' then go through
        // the story and the side choice into the fight.
        phone.press('4', '4', '4', '5', '5', '5');
        phone.waitForScene(16);
        waitFor("the fight", () -> (Integer) get(phone.battle(), "state") == 2);
        phone.press(LEFT_SOFT, '4');
        // The in-fight menu also has entries 0 to 3 but stops at each end instead of wrapping.
        assertEquals(0, phone.cursor());
        phone.press('6', '6', '6', '6');
        assertEquals(3, phone.cursor());
    }

    @Test
    public void instructionPagesHoldAtBothEndsAndGoBackToTheFight() throws Exception {
        phone = new Phone();
        phone.startFight(false);
        phone.press(LEFT_SOFT, '6', '5');
        phone.waitForScene(4);
        // With two pages, '4' on page 0 and the second '6' on page 1 change nothing. RIGHT_SOFT
        // returns to the fight the instructions were opened from.
        phone.press('4');
        assertEquals(0, get(phone.screen(), "pageIndex"));
        phone.press('6', '6');
        assertEquals(1, get(phone.screen(), "pageIndex"));
        phone.press(RIGHT_SOFT);
        phone.waitForScene(16);
    }

    @Test
    public void fighterHitsInReachAndABlockedHitPushesTheAttackerBack() throws Exception {
        phone = new Phone();
        phone.startFight(false);
        final Object one = phone.fighter(1);
        final Object two = phone.fighter(2);
        phone.onEventThread(() -> {
            // Player one's light hit (action 7, its second step the damage frame) reaches 10
            // pixels past its front edge at x 40 + 20; player two stands in hit reaction 3,
            // where it does not block.
            set(one, "x", 40);
            call(one, "setAction", 7, 1);
            call(two, "setAction", 3, 0);
            set(two, "x", 37);
            call(one, "tryAttack");
            // Gauge 0 is player two's and starts at 200. Going from x 37 to x 38 crosses the edge
            // of the reach.
            assertEquals("out of reach", 200, phone.gauges()[0]);
            set(two, "x", 38);
            call(one, "tryAttack");
            assertEquals("damage 1 takes 5", 195, phone.gauges()[0]);
            // Reaction 3 belongs to damage 3, so a damage-1 hit does not replace it with reaction
            // 1.
            assertEquals("a weaker hit leaves the stronger reaction", 3, fighterValue(2, "action"));

            call(one, "setAction", 0, 0);
            call(two, "setAction", 7, 1);
            set(one, "blocking", true);
            call(two, "tryAttack");
            assertEquals("blocked", 200, phone.gauges()[1]);
            // A blocked hit costs no gauge, puts the blocker in recoil action 6 and pushes the
            // attacker 20 pixels back, from 38 to 18.
            assertEquals("the block recoil", 6, fighterValue(1, "action"));
            assertEquals(18, fighterValue(2, "x"));

            set(two, "x", 38);
            call(one, "setAction", 0, 0);
            set(one, "blocking", false);
            call(two, "tryAttack");
            assertEquals(195, phone.gauges()[1]);
            assertEquals("hit reaction 1", 1, fighterValue(1, "action"));
            return null;
        });
    }

    @Test
    public void knockedOutHeroesAreReplacedUntilTheLastEndsTheFight() throws Exception {
        phone = new Phone();
        // With the lone fighter chosen, player two is the heroes, resources 1 to 3, with gauges 1
        // to 3.
        phone.startFight(true);
        for (int hero = 1; hero <= 3; hero++) {
            final int knockedOut = hero;
            phone.onEventThread(() -> {
                phone.gauges()[knockedOut] = 1;
                call(phone.fighter(2), "takeDamage", 1);
                if (knockedOut < 3) {
                    // Action 11 takes the hero off, then action 12 loads the next hero. The wait
                    // sees this as the next resourceId together with action 0.
                    assertEquals("knocked out", 11, fighterValue(2, "action"));
                }
                return null;
            });
            if (hero < 3) {
                waitFor("the next hero", () -> (Integer) fighterValue(2, "resourceId") == knockedOut + 1
                        && (Integer) fighterValue(2, "action") == 0);
                // The new hero starts with a full gauge of 200, and the fight stays in state 2.
                assertEquals(200, phone.gauges()[knockedOut + 1]);
                assertEquals(2, get(phone.battle(), "state"));
            }
        }
        // After the last hero falls, state 5 runs before scene 19, the lone fighter's win.
        assertEquals("the end in slow motion", 5, get(phone.battle(), "state"));
        phone.waitForScene(19);
    }
}
