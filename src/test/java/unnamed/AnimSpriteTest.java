/*
 * Tests AnimSprite under MicroEmulator: menu-page selection clamping, bitmap-font widths,
 * animation stepping and ending, Q12 maths, the vector pool, and loading and depth-scaling of a
 * .uspac package from test resources. A class-level setup installs a headless device once, before
 * any test creates an Image. Most tests build objects with the empty constructors and fill parts
 * or data directly, so they rely on the array layouts AnimSprite documents. Several tests change
 * static state (spriteCount, slots, slotIndex, kinds, random) that persists across tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

public class AnimSpriteTest {

    // MicroEmulator needs a device before Image.createImage works headless.
    @BeforeClass
    public static void initDevice() {
        EmulatorContext context = new EmulatorContext() {
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return null; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return new J2SEFontManager(); }
            public InputStream getResourceAsStream(String name) { return AnimSpriteTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
    }

    private static AnimSprite page() {
        AnimSprite page = new AnimSprite(false, false, false);
        // Item line counts are 1, 2, 0 and 1, so the item offsets are 0, 1, 3 and 3.
        page.parts[1] = new char[][][] {{"a".toCharArray()}, {"b".toCharArray(), "c".toCharArray()}, {}, {"d".toCharArray()}};
        page.parts[2] = new int[] {10, 11, 12, 13};
        return page;
    }

    // Two frames; animation 0 shows frames 0, 1, 0 and animation 1 frame 1; object kind 22 links to 1.
    private static AnimSprite sheet() {
        AnimSprite sheet = new AnimSprite(false);
        // Frames 0 and 1 fill indices 1 to 14 and the animation count 2 sits at 15, so frameOffset
        // is 16; then come animations {0, 3} and {3, 1}, a step count of 4, steps 0, 1, 0, 1 from
        // index 21, and one kind row.
        sheet.data = new short[] {2, 0, 0, 0, 4, 6, -2, -6, 0, 4, 0, 8, 6, -4, -6,
                2, 0, 3, 3, 1,
                4, 0, 1, 0, 1,
                1, 22, 1, 0, 1};
        return sheet;
    }

    @Test
    public void selectionStaysInSelectableRange() {
        AnimSprite page = page();
        page.setRange(1, 3);
        // The end of 3 caps item 5 at 2, and its line offset is 1 + 2 = 3.
        page.setSelection(5);
        assertEquals(2, page.getState()[2]);
        assertEquals(12, page.getSelection());
        assertEquals(3, page.getState()[7]);
        page.setSelection(0);
        assertEquals(1, page.getState()[2]);
        page.setRange(0, 0);
        // With an end of 0 the range falls back to all 4 items, so 9 clamps to 3.
        page.setSelection(9);
        assertEquals(13, page.getSelection());
    }

    @Test
    public void fontWidthsSumAdvances() {
        AnimSprite font = new AnimSprite(false);
        font.data = new short[] {10, 3, 'A', 5, 0, 0, 5, 10, 'B', 7, 5, 0, 7, 10, ' ', 3, 12, 0, 3, 10};
        assertEquals(10, font.getHeight());
        // 5 + 7 + 3 + 5 = 20; '?' has no glyph and adds 0 below.
        assertEquals(20, font.stringWidth("AB A".toCharArray()));
        assertEquals(10, font.charsWidth("AB A".toCharArray(), 1, 2));
        assertEquals(5, font.stringWidth("A?".toCharArray()));
    }

    @Test
    public void animationEndsAfterItsLastStep() {
        AnimSprite sprite = new AnimSprite(sheet(), null, 0, true);
        sprite.setAnimation(0, 1, 0, false);
        assertEquals(0, sprite.getState()[2]);
        // Step 1 reads d[21 + 0 + 1], which is frame 1.
        sprite.update();
        assertEquals(1, sprite.getState()[2]);
        sprite.update();
        assertFalse(sprite.getFlags()[2]);
        // The third update reaches step 3, the count; loops drops from 1 to 0, so the step backs
        // off to 2 and the finished flag is set.
        sprite.update();
        assertTrue(sprite.getFlags()[2]);
        short[] data = sprite.getFrameData();
        assertEquals(data[AnimSprite.frameOffset(data) + 1] - 1, sprite.getState()[11]);
        // keep does not hold because the animation has finished, and a loop count of 0 goes to -1,
        // -2 and so on without reaching 0, so it repeats indefinitely.
        sprite.setAnimation(0, 0, 0, true);
        for (int i = 0; i < 10; i++) {
            sprite.update();
        }
        assertFalse(sprite.getFlags()[2]);
    }

    @Test
    public void keptAnimationIsNotRestarted() {
        // Passing the sheet as overlay exercises the other branch of sheet().
        AnimSprite sprite = new AnimSprite(null, sheet(), 0, true);
        sprite.setAnimation(0, 0, 0, true);
        sprite.update();
        // The same unfinished animation is already running, so the call returns and the step stays
        // at 1.
        sprite.setAnimation(0, 0, 0, true);
        assertEquals(1, sprite.getState()[11]);
        sprite.setAnimation(0, 0, 0, false);
        assertEquals(0, sprite.getState()[11]);
    }

    @Test
    public void frameMinusOneDrawsNothing() {
        AnimSprite sprite = new AnimSprite(sheet(), null, 0, true);
        sprite.setAnimation(1, 0, 0, true);
        // -1 differs from 1, so it is applied and show() sets frame -1; draw returns early for
        // negative frames, so the calls below only need to not throw.
        sprite.setAnimation(-1, 0, 0, true);
        assertEquals(-1, sprite.getState()[2]);
        sprite.drawSprite(Image.createImage(8, 8).getGraphics(), 4, 4, 0);
        sprite.drawFrame(Image.createImage(8, 8).getGraphics(), -1, -1, 4, 4);
    }

    @Test
    public void fixedPointMaths() {
        // 2.0 * 1.5 = 3.0.
        assertEquals(12288, AnimSprite.mul(8192, 6144));
        assertEquals(2048, AnimSprite.div(4096, 8192));
        assertEquals(-6144, AnimSprite.div(-12288, 8192));
        // The product 3e9 exceeds an int and is only correct because it is formed as a long.
        assertEquals(1000000, AnimSprite.mulDiv(1000000, 3000, 3000));
        assertEquals(0, AnimSprite.sin(0));
        // 6433 is about a quarter of 25735, a quarter turn.
        assertEquals(4096, AnimSprite.sin(6433), 8);
        assertEquals(-4096, AnimSprite.sin(-6433), 8);
        assertEquals(0, AnimSprite.sin(12867), 8);
        assertEquals(4096, AnimSprite.cos(0));
        assertEquals(-4096, AnimSprite.cos(12867), 8);
        assertEquals(0, AnimSprite.cos(6433), 48);
        // 4289 is a sixth of a turn, whose cosine is 0.5.
        assertEquals(2048, AnimSprite.cos(4289), 16);
        // Q12 4.0 gives 2.0, and 400.0 gives 20.0 from both seeds.
        assertEquals(8192, AnimSprite.sqrtSeeded(16384, 0), 1);
        assertEquals(81920, AnimSprite.sqrtSeeded(1638400, 0), 1);
        assertEquals(81920, AnimSprite.sqrtSeeded(1638400, 70000), 1);
        for (int i = 0; i < 100; i++) {
            int r = AnimSprite.randomRange(3, 7);
            assertTrue(r >= 3 && r < 7);
        }
    }

    @Test
    public void vectorPoolAndRotation() {
        AnimSprite.slots = new int[][] {new int[3], new int[3]};
        AnimSprite.slotIndex = 1;
        // newVector takes slot 1 and allocVector slot 0, leaving slotIndex at -1.
        int[] v = AnimSprite.newVector(4096, 0, 0);
        int[] w = AnimSprite.allocVector();
        // A quarter turn gives out[2] = 0 * cos - 4096 * sin, about -4096, and out[0] about 0;
        // out[1] is not written.
        AnimSprite.rotate(v, 6433, w);
        assertEquals(0, w[0], 48);
        assertEquals(-4096, w[2], 8);
        AnimSprite.release(w);
        AnimSprite.release(v);
        assertEquals(1, AnimSprite.slotIndex);
    }

    @Test
    public void loadReadsUspacWithItsPngList() {
        int made = AnimSprite.spriteCount;
        AnimSprite sheet = AnimSprite.load("/unnamed/t.uspac", "/unnamed/t.png,/unnamed/t.png");
        assertEquals(made + 1, AnimSprite.spriteCount);
        assertEquals(2, sheet.images.length);
        // The repeated name hits the cache, and scale 1.0 returns the image unchanged, so both
        // entries are the same object.
        assertTrue(sheet.images[0] == sheet.images[1]);
        assertEquals(8, sheet.getFrameRect(1, new int[4])[2]);
        // These values come from the resource's kind table copied into the static kinds array;
        // kind 24 has no row and stays 0.
        assertEquals(2, AnimSprite.linkedIndex(23));
        assertEquals(5, AnimSprite.categoryOf(23));
        assertTrue(AnimSprite.isCollidable(23));
        assertFalse(AnimSprite.isCollidable(24));
        sheet.drawFrame(Image.createImage(16, 16).getGraphics(), 1, -1, 8, 8);
    }

    @Test
    public void prescaledCopiesFollowDepth() {
        // Scale 2.0 gives scaleX 8192, and two levels keep a copy at 2.0 and one at 1.0.
        AnimSprite sheet = new AnimSprite("/unnamed/t.uspac", "/unnamed/t.png", 8192, 4096, 4096, 2);
        assertEquals(32, sheet.images[0].getWidth());
        assertEquals(16, sheet.images[1].getWidth());
        assertEquals(16, sheet.getFrameBounds(0, new int[4], 0)[2]);
        // 40000 >> 14 is 2, minus 1 gives level 1, so the factor is 8192 / 2 = 4096 and the width
        // of 8 is not doubled.
        assertEquals(8, sheet.getFrameBounds(0, new int[4], 40000)[2]);
        new AnimSprite(null, sheet, 0, true).drawSprite(Image.createImage(16, 16).getGraphics(), 8, 8, 40000);
    }
}
