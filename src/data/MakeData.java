import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into the build output named by the first argument: /raw, read by
 * GameScreen.loadResources, and /z0 to /z3, read by Fighter.loadResource. Art is a blank
 * placeholder: each image is a plain single-colour PNG of the size the code draws it at.
 */
public class MakeData {

    /** Fighter 0 is the lone fighter, 1 to 3 the heroes; each is drawn in a colour of its own. */
    static final int[] FIGHTER_COLOURS = { 0xd02020, 0x20a040, 0x2060e0, 0x202020 };
    /** The size of each fighter's frame range: frames 0-15, 16-28, 29-42 and 43-55 of /raw. */
    static final int[] FRAME_COUNTS = { 16, 13, 14, 13 };

    /**
     * One row a frame, facing right: width, height (under 128: the code reads its low byte as the
     * height above the ground line), hitLeft, drawOffsetY, hitWidth, hitHeight, hitRight (the
     * body's front edge, 0 where the frame can't be hit) and damage. Frames past the last row are
     * standing poses.
     */
    static final int[][] FRAMES = {
        { 20, 40, 0, 0, 0, 0, 20, 0 },    // 0 standing
        { 20, 38, 0, 0, 0, 0, 20, 0 },    // 1 hurt
        { 22, 34, 0, 0, 0, 0, 20, 0 },    // 2 hurt hard
        { 24, 30, 0, 0, 0, 0, 22, 0 },    // 3 in the air, falling
        { 40, 12, 0, 0, 0, 0, 0, 0 },     // 4 down
        { 18, 38, 0, 0, 0, 0, 18, 0 },    // 5 blocking
        { 20, 40, 0, 0, 0, 0, 20, 0 },    // 6 light wind-up
        { 30, 40, 20, 8, 10, 12, 20, 1 }, // 7 light hit
        { 22, 40, 0, 0, 0, 0, 20, 0 },    // 8 heavy wind-up
        { 34, 40, 20, 6, 14, 16, 20, 2 }, // 9 heavy hit
        { 24, 36, 0, 0, 0, 0, 20, 0 },    // 10 special wind-up
        { 42, 40, 20, 4, 22, 24, 20, 3 }, // 11 special hit
        { 20, 32, 0, 0, 0, 0, 20, 0 },    // 12 jump
    };

    /**
     * The actions that the code names, by number: each is its next action, then its steps as
     * frame, x move, y move. 0 stands; 1 to 3 are the hit reactions for damage 1 to 3; 4 falls
     * after a hit in the air; 5 is death; 6 the block recoil; 7 to 9 the light, heavy and special
     * hits; 10 falls from a stand; 11 takes a knocked-out hero off the side; 12 brings the next
     * hero in (one step only: every step of action 12 loads the next hero's table); 13 jumps.
     */
    static final int[][] ACTIONS = {
        { 0, 0, 0, 0 },
        { 0, 1, 0, 0, 1, 0, 0, 1, 0, 0 },
        { 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0 },
        { 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0 },
        { 4, 3, 0, -4 },
        { 5, 4, 0, 0 },
        { 0, 5, -1, 0, 5, -1, 0, 5, -1, 0 },
        { 0, 6, 0, 0, 7, 0, 0, 6, 0, 0, 6, 0, 0 },
        { 0, 8, 0, 0, 8, 0, 0, 9, 0, 0, 8, 0, 0, 8, 0, 0 },
        { 0, 10, 2, 0, 10, 2, 0, 10, 2, 0, 11, 2, 0, 10, 0, 0, 10, 0, 0, 10, 0, 0 },
        { 10, 3, 0, -4 },
        { 12, 1, -10, 0, 1, -10, 0, 1, -10, 0, 1, -10, 0, 1, -10, 0, 1, -10, 0, 1, -10, 0, 1, -10, 0 },
        { 0, 0, 10, 0 },
        { 0, 12, 2, 8, 12, 2, 6, 12, 2, 4, 12, 2, 2, 12, 2, -2, 12, 2, -4, 12, 2, -6, 12, 2, -8 },
    };

    /**
     * Combos, longest first: the first that matches wins. Keys as decimal digits, the action
     * they start from, the tick (-1 for any) and the action they start.
     */
    static final int[][] COMBOS = {
        { 465, 0, -1, 9 },
        { 65, 0, -1, 8 },
        { 5, 0, -1, 7 },
        { 2, 0, -1, 13 },
    };

    /** The instructions, eight lines a page. */
    static final String[] MENU_LIST = {
        "【操作说明】",
        "4键：后退并格挡",
        "6键：前进",
        "5键：轻击",
        "6键后5键：重击",
        "4、6、5键：绝招",
        "2键：跳跃",
        "*键：转身",
        "左软键：暂停菜单",
        "右软键：返回",
        "打空对手的体力",
        "即可获胜。三英",
        "体力耗尽时由下",
        "一位英雄接替。",
    };
    /** Scene 19: the lone fighter has won. */
    static final String[] BONUS_LIST = {
        "吕布力敌三英，",
        "刘关张败走。",
        "虎牢关前，",
        "天下无人能挡。",
        "",
        "恭喜过关！",
    };
    /** Scene 18: the heroes have won. */
    static final String[] RULES_LIST = {
        "三英合力，",
        "吕布不敌，",
        "败回虎牢关。",
        "诸侯士气大振，",
        "三英之名传遍",
        "天下。",
        "恭喜过关！",
    };
    /** Scene 17: the story before the side is chosen. */
    static final String[] INTRO_LIST = {
        "东汉末年，",
        "董卓专权，",
        "诸侯起兵讨之。",
        "吕布守虎牢关，",
        "无人能敌。",
        "刘备关羽张飞",
        "三人齐出，",
        "大战吕布！",
    };

    public static void main(String[] args) throws IOException {
        // The output folder must be given; with no argument, args[0] throws before anything is
        // written.
        File out = new File(args[0]);
        out.mkdirs();

        List<byte[]> entries = new ArrayList<byte[]>();
        // Fighter images come first, in fighter order, so fighter 1's frames start at entry 16.
        // The four counts make 16 + 13 + 14 + 13 = 56 entries in all.
        for (int fighter = 0; fighter < 4; fighter++) {
            for (int frame = 0; frame < FRAME_COUNTS[fighter]; frame++) {
                int[] size = frameRow(frame);
                entries.add(png(size[0], size[1], FIGHTER_COLOURS[fighter]));
            }
        }
        // These entries keep their numbers only while the fighter frames total 56; changing
        // FRAME_COUNTS moves every one of them.
        entries.add(png(128, 83, 0x8a6a3a));   // 56 battle background
        entries.add(png(12, 12, 0xffff80));    // 57 hit flash
        entries.add(png(120, 56, 0xc03018));   // 58 title banner
        entries.add(png(118, 90, 0x204080));   // 59 start-up logo
        entries.add(png(60, 16, 0xa08040));    // 60 scroll image
        entries.add(png(26, 53, 0xe0c040));    // 61 icon sheet, icons at y 0 and 27
        entries.add(png(122, 16, 0x404040));   // 62 gauge frame

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream raw = new DataOutputStream(bytes);
        // One more offset than entries: 63 images give 64 offsets. This is a single byte, so more
        // than 254 entries would wrap.
        raw.writeByte(entries.size() + 1);
        // Offsets count from the first image's first byte, and each entry's end is the next one's
        // start: sizes 100 and 80 give 0, 100, 180.
        int offset = 0;
        raw.writeInt(offset);
        for (byte[] entry : entries) {
            offset += entry.length;
            raw.writeInt(offset);
        }
        for (byte[] entry : entries) {
            raw.write(entry);
        }
        // Placeholder tone bytes: the phone's Sound stand-in keeps them without decoding.
        byte[] tone = { 2, 74, 58, 64, 4, 0, 27, 32, 0 };
        raw.writeInt(tone.length);
        raw.write(tone);
        // Each table carries its own record size and count, so the tables follow each other with
        // nothing between; their order alone tells which list is which.
        writeStrings(raw, MENU_LIST);
        writeStrings(raw, BONUS_LIST);
        writeStrings(raw, RULES_LIST);
        writeStrings(raw, INTRO_LIST);
        write(new File(out, "raw"), bytes.toByteArray());

        for (int fighter = 0; fighter < 4; fighter++) {
            write(new File(out, "z" + fighter), fighterTable(FRAME_COUNTS[fighter]));
        }
    }

    static byte[] fighterTable(int frameCount) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream z = new DataOutputStream(bytes);
        int stepCount = 0;
        // Each action is one next-action value plus three values a step, so length / 3 is its step
        // count: 19 values give 6 steps, and all of ACTIONS gives 53.
        for (int[] action : ACTIONS) {
            stepCount += action.length / 3;
        }
        // The header is four single bytes: frames, actions (14), steps and combos (4).
        z.writeByte(frameCount);
        z.writeByte(ACTIONS.length);
        z.writeByte(stepCount);
        z.writeByte(COMBOS.length);
        // offsetX and offsetY are 0 for every frame; then the six columns of FRAMES.
        z.write(new byte[frameCount * 2]);
        // Written column by column, not frame by frame: every hitLeft byte, then every drawOffsetY
        // byte, and so on; width and height are not written.
        for (int column = 2; column < 8; column++) {
            for (int frame = 0; frame < frameCount; frame++) {
                z.writeByte(frameRow(frame)[column]);
            }
        }
        int firstStep = 0;
        // For each action: its step count, the index of its first step in the step lists, and its
        // next action. The index is one byte, which holds while the total step count stays under
        // 256.
        for (int[] action : ACTIONS) {
            z.writeByte(action.length / 3);
            z.writeByte(firstStep);
            z.writeByte(action[0]);
            firstStep += action.length / 3;
        }
        // Steps go out as three lists over all actions: every frame, then every x move, then every
        // y move. Starting i at part skips the next-action value, and writeByte keeps only the low
        // byte, so -10 is stored as 0xF6.
        for (int part = 1; part <= 3; part++) {
            for (int[] action : ACTIONS) {
                for (int i = part; i < action.length; i += 3) {
                    z.writeByte(action[i]);
                }
            }
        }
        // The key digits as a four-byte int, then three single bytes; a tick of -1 goes out as
        // 0xFF.
        for (int[] combo : COMBOS) {
            z.writeInt(combo[0]);
            z.writeByte(combo[1]);
            z.writeByte(combo[2]);
            z.writeByte(combo[3]);
        }
        return bytes.toByteArray();
    }

    static int[] frameRow(int frame) {
        return FRAMES[frame < FRAMES.length ? frame : 0];
    }

    /** A StringTable: record size, count, then each line as zero-padded UTF-8. */
    static void writeStrings(DataOutputStream out, String[] lines) throws IOException {
        // Each record is as long as the longest line in UTF-8, where a Chinese character takes
        // three bytes: the eight-character soft-key line makes the menu's records 24 bytes. The
        // longest line fills its record with no zero after it.
        int recordSize = 0;
        for (String line : lines) {
            recordSize = Math.max(recordSize, line.getBytes("UTF-8").length);
        }
        // Written as one byte, so a line over 255 bytes would wrap the size.
        out.writeByte(recordSize);
        out.writeInt(lines.length);
        for (String line : lines) {
            byte[] record = new byte[recordSize];
            byte[] text = line.getBytes("UTF-8");
            System.arraycopy(text, 0, record, 0, text.length);
            out.write(record);
        }
    }

    static byte[] png(int width, int height, int colour) throws IOException {
        // TYPE_INT_RGB has no alpha, so every image is opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
