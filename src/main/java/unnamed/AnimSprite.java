package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Engine class shared by both canvases: menu page, bitmap font, sprite package, scaled image,
 * resource loader, vector pool and Q12 fixed-point maths (4096 = 1.0, 25735 = 2*pi).
 *
 * Both resource formats are read with DataInputStream as a run of big-endian shorts:
 *
 * .font  height; count; then per glyph 6 shorts {char, advance, x, y, w, h}, where (x, y, w, h)
 *        is the glyph's rectangle in the font PNG and advance the pen step in pixels.
 *
 * .uspac frameCount F; then per frame 7 shorts {image, sx, sy, w, h, dx, dy}: image is an index
 *        into the comma-separated PNG list, (sx, sy, w, h) the rectangle in that PNG and (dx, dy)
 *        its top-left corner relative to the draw point;
 *        animCount A; then per animation 2 shorts {first step, step count};
 *        stepCount S; then per step 1 short, the frame shown;
 *        kindCount K; then per object kind 4 shorts {kind, linked index, category, collidable}.
 *        The whole file is kept as the frame data, so the animation table starts at 2 + 7 * F.
 */
public final class AnimSprite {
    public static Random random;
    public static int[][] slots;
    public static int slotIndex;
    public static int spriteCount;
    public static int[] spriteTable;
    // Folder of the running version's resources: the Nokia version keeps its own set.
    static String root = "";
    static Hashtable fonts = new Hashtable();
    static Hashtable cache = new Hashtable();
    static short[] kinds = new short[300];

    // Page: [0] state, [1] item lines, [2] item ids, [3] item actions, [4]/[5] soft-key labels, [6] header.
    public Object[] parts = new Object[8];
    // [0] id, [1] type, [2] selection or frame, [3]/[4] soft-key actions, [5] timeout, [6] repeat,
    // [7] scroll, [8] plays left, [9] animation, [10]/[11] selectable range or [11] step.
    int[] state = {0, 0, 0, 0, 0, -1, -1, 0, 0, -1, 0, 0};
    boolean[] flags = new boolean[3];
    public Image image;
    public Image[] images;
    short[] data;
    AnimSprite base;
    AnimSprite overlay;
    int scaleX = 4096;
    int scaleY = 4096;
    int levels = 1;
    int index;

    {
        parts[0] = state;
    }

    public AnimSprite(boolean z) {
    }

    public AnimSprite(boolean z, boolean z1, boolean z2) {
    }

    public AnimSprite(int fontId, boolean z) {
        AnimSprite font = (AnimSprite) fonts.get(new Integer(fontId));
        data = font.data;
        image = font.image;
    }

    public AnimSprite(byte[] png, int sx, int sy) {
        image = scaled(Image.createImage(png, 0, png.length), sx, sy);
    }

    public AnimSprite(byte[] png, int sx, int sy, boolean z) {
        this(png, sx, sy);
    }

    // Package whose PNGs are scaled by scale * sx and scale * sy, with copies at 1/2 .. 1/levels for depth.
    public AnimSprite(String uspac, String pngs, int scale, int sx, int sy, int levels) {
        data = readShorts(uspac);
        scaleX = (int) ((long) scale * sx >> 12);
        scaleY = (int) ((long) scale * sy >> 12);
        this.levels = levels;
        index = spriteCount++;
        Vector names = new Vector();
        int start = 0;
        for (int comma; (comma = pngs.indexOf(',', start)) >= 0; start = comma + 1) {
            names.addElement(pngs.substring(start, comma));
        }
        names.addElement(pngs.substring(start));
        int n = names.size();
        images = new Image[n * levels];
        for (int i = 0; i < n; i++) {
            Image png = (Image) cache.get(names.elementAt(i));
            if (png == null) {
                png = loadImage((String) names.elementAt(i));
                cache.put(names.elementAt(i), png);
            }
            for (int level = 0; level < levels; level++) {
                images[level * n + i] = scaled(png, scaleX / (level + 1), scaleY / (level + 1));
            }
        }
        int p = frameOffset(data) + 2 * data[frameOffset(data) - 1];
        p += 1 + data[p];
        for (int k = 0; k < data[p]; k++) {
            System.arraycopy(data, p + 2 + 4 * k, kinds, 3 * data[p + 1 + 4 * k], 3);
        }
    }

    // Animation instance over a sheet; exactly one of base and overlay is given.
    public AnimSprite(AnimSprite base, AnimSprite overlay, int frame, boolean z) {
        this.base = base;
        this.overlay = overlay;
        state[2] = frame;
    }

    private AnimSprite sheet() {
        return base == null && overlay == null ? this : overlay != null ? overlay : base;
    }

    public final int[] getState() {
        return state;
    }

    public final char[][][] getTexts() {
        return (char[][][]) parts[1];
    }

    public final char[][] getTitleLines() {
        return (char[][]) parts[6];
    }

    public final int getSelection() {
        return ((int[]) parts[2])[state[2]];
    }

    public final int getItemType(int item) {
        return ((int[]) parts[2])[item];
    }

    public final void setSelection(int item) {
        int end = state[11] > 0 ? state[11] : getTexts().length;
        state[2] = Math.max(state[10], Math.min(item, end - 1));
        state[7] = itemOffset(state[2]);
    }

    public final void setRange(int first, int end) {
        state[10] = first;
        state[11] = end;
    }

    public final int itemOffset(int item) {
        int offset = 0;
        for (int i = 0; i < item; i++) {
            offset += getTexts()[i].length;
        }
        return offset;
    }

    public final int getItemCount() {
        return itemOffset(getTexts().length);
    }

    public final int getMode() {
        return state[1];
    }

    public final void setLeftCommand(char[] label, int action) {
        parts[4] = label;
        state[3] = action;
    }

    public final void setRightCommand(char[] label, int action) {
        parts[5] = label;
        state[4] = action;
    }

    public final char[] getLeftCommand() {
        return (char[]) parts[4];
    }

    public final char[] getRightCommand() {
        return (char[]) parts[5];
    }

    public final int actionFor(Object label) {
        return label == parts[4] ? state[3] : label == parts[5] ? state[4] : -1;
    }

    public final void setTimer(int ms) {
        state[5] = ms;
    }

    public final void setDelay(int ms) {
        state[6] = ms;
    }

    public final void refresh() {
        state[2] = state[10];
        state[7] = 0;
    }

    public static void loadFont(int[] ids, String font, String png) {
        AnimSprite loaded = new AnimSprite(false);
        loaded.data = readShorts(font);
        loaded.image = loadImage(png);
        for (int i = 0; i < ids.length; i++) {
            fonts.put(new Integer(ids[i]), loaded);
        }
    }

    private int glyph(char c) {
        for (int p = 2; p < data.length; p += 6) {
            if (data[p] == (short) c) {
                return p;
            }
        }
        return -1;
    }

    public final int getHeight() {
        return data[0];
    }

    public final int stringWidth(char[] text) {
        return charsWidth(text, 0, text.length);
    }

    public final int charsWidth(char[] text, int off, int len) {
        int width = 0;
        for (int i = off; i < off + len; i++) {
            int p = glyph(text[i]);
            width += p < 0 ? 0 : data[p + 1];
        }
        return width;
    }

    public final void drawText(Graphics g, char[] text, int x, int y, int anchor) {
        drawChars(g, text, 0, text.length, x, y, anchor);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text.toCharArray(), x, y, anchor);
    }

    public final void drawChars(Graphics g, char[] text, int off, int len, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= charsWidth(text, off, len) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= charsWidth(text, off, len);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= data[0] / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= data[0];
        }
        for (int i = off; i < off + len; i++) {
            int p = glyph(text[i]);
            if (p >= 0) {
                g.drawRegion(image, data[p + 2], data[p + 3], data[p + 4], data[p + 5], 0, x, y, Graphics.TOP | Graphics.LEFT);
                x += data[p + 1];
            }
        }
    }

    public static AnimSprite load(String uspac, String pngs) {
        return new AnimSprite(uspac, pngs, 4096, 4096, 4096, 1);
    }

    public static int frameOffset(short[] data) {
        return 2 + 7 * data[0];
    }

    public final short[] getFrameData() {
        return sheet().data;
    }

    public final AnimSprite getOverlay() {
        return overlay;
    }

    public final AnimSprite getFallback() {
        return base;
    }

    public final boolean[] getFlags() {
        return flags;
    }

    // Copy used at a depth: the player (0) and anything up to 32767 get the full size.
    private int level(int depth) {
        return Math.max(0, Math.min(levels - 1, (depth >> 14) - 1));
    }

    public final int[] getFrameRect(int frame, int[] out) {
        return getFrameBounds(frame, out, 0);
    }

    public final int[] getFrameBounds(int frame, int[] out, int depth) {
        AnimSprite s = sheet();
        if (frame < 0) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return out;
        }
        int p = 1 + 7 * frame;
        int fx = s.scaleX / (s.level(depth) + 1);
        int fy = s.scaleY / (s.level(depth) + 1);
        out[0] = s.data[p + 5] * fx >> 12;
        out[1] = s.data[p + 6] * fy >> 12;
        out[2] = s.data[p + 3] * fx >> 12;
        out[3] = s.data[p + 4] * fy >> 12;
        return out;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    // Spacing of a run of this object along the track, in the 13-bit positions of the callers.
    public final int getStep(boolean z) {
        return getFrameRect(0, new int[4])[2] << 13;
    }

    public final void drawFrame(Graphics g, int frame, int anim, int x, int y) {
        drawAtFlags(g, frame, anim, x, y, 0);
    }

    public final void drawAtFlags(Graphics g, int frame, int anim, int x, int y, int transform) {
        draw(g, frame, x, y, 0, transform);
    }

    public final void drawSprite(Graphics g, int x, int y, int depth) {
        draw(g, state[2], x, y, depth, 0);
    }

    // Frame at a depth (animation 0 on the spriteTable clock if the package has one), with frame overlayFrame
    // of overlays[overlayIndex] on top unless overlayIndex is -21555.
    public final void drawLayered(Graphics g, int x, int y, int depth, AnimSprite[] overlays, int frame, int overlayIndex,
            int overlayFrame, int overlayLift, int transform) {
        short[] d = sheet().data;
        if (d[frameOffset(d) - 1] > 0 && spriteTable != null && sheet().index < spriteTable.length) {
            frame = stepFrame(d, 0, spriteTable[sheet().index] % d[frameOffset(d) + 1]);
        }
        draw(g, frame, x, y, depth, transform);
        if (overlayIndex != -21555 && overlays != null && overlays[overlayIndex] != null) {
            overlays[overlayIndex].draw(g, overlayFrame, x, y - overlayLift, depth, 0);
        }
    }

    private void draw(Graphics g, int frame, int x, int y, int depth, int transform) {
        AnimSprite s = sheet();
        if (frame < 0 || frame >= s.data[0]) {
            return;
        }
        int[] r = getFrameBounds(frame, new int[4], depth);
        int p = 1 + 7 * frame;
        int fx = s.scaleX / (s.level(depth) + 1);
        int fy = s.scaleY / (s.level(depth) + 1);
        Image img = s.images[s.level(depth) * (s.images.length / s.levels) + s.data[p]];
        g.drawRegion(img, s.data[p + 1] * fx >> 12, s.data[p + 2] * fy >> 12, r[2], r[3], transform, x + r[0], y + r[1],
                Graphics.TOP | Graphics.LEFT);
    }

    public final void drawSlice(Graphics g, int sx, int sy, int w, int h, int transform, int dx, int dy) {
        g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    // loops 0 plays for ever; with keep, an animation already running is left as it is.
    public final void setAnimation(int anim, int loops, int step, boolean keep) {
        if (keep && anim == state[9] && !flags[2]) {
            return;
        }
        state[9] = anim;
        state[8] = loops;
        state[11] = step;
        flags[2] = false;
        show();
    }

    public final void restart() {
        state[11] = 0;
        flags[2] = false;
        show();
    }

    public final void update() {
        if (state[9] < 0 || flags[2]) {
            return;
        }
        short[] d = sheet().data;
        if (++state[11] >= d[frameOffset(d) + 2 * state[9] + 1]) {
            if (--state[8] == 0) {
                state[11]--;
                flags[2] = true;
            } else {
                state[11] = 0;
            }
        }
        show();
    }

    private void show() {
        state[2] = state[9] < 0 ? -1 : stepFrame(sheet().data, state[9], state[11]);
    }

    private static int stepFrame(short[] d, int anim, int step) {
        int table = frameOffset(d);
        return d[table + 2 * d[table - 1] + 1 + d[table + 2 * anim] + step];
    }

    public static void freeSprites() {
        cache = new Hashtable();
    }

    public static void freeFonts() {
        fonts = new Hashtable();
    }

    public static void initialize() {
        freeSprites();
        freeFonts();
    }

    public static void updateAll(Canvas canvas) {
        for (int i = 0; spriteTable != null && i < spriteTable.length; i++) {
            spriteTable[i]++;
        }
    }

    // Q12 scale of the four logo slots for this screen width (208 pixels = 1.0).
    public static int[] queryLogos(Canvas canvas) {
        int scale = (canvas.getWidth() << 12) / 208;
        return new int[]{scale, scale, scale, scale};
    }

    public static int linkedIndex(int kind) {
        return kinds[3 * kind];
    }

    public static int categoryOf(int kind) {
        return kinds[3 * kind + 1];
    }

    public static boolean isCollidable(int kind) {
        return kinds[3 * kind + 2] != 0;
    }

    // Particle points of each frame, as x, y pairs: the bottom corners of frames below limit, none above.
    public static void buildProfile(short[] data, int[][] out, int count, int limit) {
        for (int i = 0; i < count; i++) {
            int p = 1 + 7 * i;
            out[i] = i >= limit || i >= data[0] ? new int[0]
                    : new int[]{data[p + 5], data[p + 6] + data[p + 4], data[p + 5] + data[p + 3], data[p + 6] + data[p + 4]};
        }
    }

    // The canvas reads the text bank of its language itself; nothing here follows the language.
    public static void selectLanguage(MIDlet midlet, String code) {
    }

    public static void resetLanguage(MIDlet midlet) {
    }

    // "?<d><n>?" names entry n of /<d>.pak, a run of {int length; byte[length]}.
    public static DataInputStream openResource(String name) {
        boolean pak = name.startsWith("?");
        DataInputStream in = new DataInputStream(AnimSprite.class.getResourceAsStream(root + (pak ? "/" + name.charAt(1) + ".pak" : name)));
        try {
            for (int n = pak ? Integer.parseInt(name.substring(2, name.length() - 1)) : -1; n >= 0; n--) {
                byte[] entry = new byte[in.readInt()];
                in.readFully(entry);
                if (n == 0) {
                    in = new DataInputStream(new ByteArrayInputStream(entry));
                }
            }
        } catch (Exception e) {
        }
        return in;
    }

    public static byte[] loadBytes(String name) {
        InputStream in = openResource(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(String name) {
        byte[] png = loadBytes(name);
        return png == null ? null : Image.createImage(png, 0, png.length);
    }

    static short[] readShorts(String name) {
        byte[] bytes = loadBytes(name);
        short[] shorts = new short[bytes.length / 2];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            for (int i = 0; i < shorts.length; i++) {
                shorts[i] = in.readShort();
            }
        } catch (Exception e) {
        }
        return shorts;
    }

    // Nearest-neighbour copy scaled by Q12 factors.
    static Image scaled(Image src, int sx, int sy) {
        if (sx == 4096 && sy == 4096) {
            return src;
        }
        int w = Math.max(1, src.getWidth() * sx >> 12);
        int h = Math.max(1, src.getHeight() * sy >> 12);
        int[] in = new int[src.getWidth() * src.getHeight()];
        src.getRGB(in, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in[Math.min(src.getHeight() - 1, (y << 12) / sy) * src.getWidth()
                        + Math.min(src.getWidth() - 1, (x << 12) / sx)];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    public static int mulDiv(int a, int b, int c) {
        return (int) ((long) a * b / c);
    }

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    // Angle reduced into [0, 25735).
    private static int turn(int angle) {
        return angle - mul(div(angle, 25735) >> 12 << 12, 25735);
    }

    // Sine: x(1 - 0.166x^2 + 0.0076x^4) after folding into the first quarter turn.
    public static int sin(int angle) {
        int sign = 1;
        angle = turn(angle);
        if (angle > 25735 / 4 && angle <= 25735 / 2) {
            angle = 25735 / 2 - angle;
        } else if (angle > 25735 / 2 && angle <= 19300) {
            angle = angle - 25735 / 2;
            sign = -1;
        } else if (angle > 19300) {
            angle = 25735 - angle - 1;
            sign = -1;
        }
        int a2 = angle * angle >> 12;
        return sign * (((a2 * ((a2 * 31 >> 12) - 680) >> 12) + 4096) * angle >> 12);
    }

    // Cosine: 1 - 0.497x^2 + 0.035x^4 after folding into the first quarter turn.
    public static int cos(int angle) {
        int sign = 1;
        angle = turn(angle);
        if (angle > 25735 / 4 && angle <= 25735 / 2) {
            sign = -1;
            angle = 25735 / 2 - angle;
        } else if (angle > 25735 / 4 && angle <= 19300) {
            sign = -1;
            angle = angle - 25735 / 2;
        } else if (angle > 19300) {
            angle = 25735 - angle - 1;
        }
        int a2 = angle * angle >> 12;
        return ((a2 * ((a2 * 145 >> 12) - 2034) >> 12) + 4096) * sign;
    }

    // Q12 square root by Newton steps, starting from guess when it is positive.
    public static int sqrtSeeded(int v, int guess) {
        int x = guess > 0 ? guess : v + 4096 >> 1;
        for (int i = 0; i < 24 && x > 0; i++) {
            x = (int) (x + ((long) v << 12) / x >> 1);
        }
        return x;
    }

    public static int randomRange(int min, int max) {
        if (random == null) {
            random = new Random(0L);
        }
        return (random.nextInt() & 0xffffff) % (max - min) + min;
    }

    public static int[] allocVector() {
        int[] v = slots[slotIndex--];
        v[0] = 0;
        v[1] = 0;
        v[2] = 0;
        return v;
    }

    public static void release(int[] v) {
        slots[++slotIndex] = v;
    }

    public static int[] newVector(int x, int y, int z) {
        int[] v = allocVector();
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return v;
    }

    public static void add(int[] a, int[] b, int[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = a[i] + b[i];
        }
    }

    public static void scale(int[] v, int s, int[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = mul(v[i], s);
        }
    }

    public static void copy(int[] src, int[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    // Rotates the (z, x) components by the angle.
    public static void rotate(int[] v, int angle, int[] out) {
        int z = mul(v[2], cos(angle)) - mul(v[0], sin(angle));
        out[0] = mul(v[2], sin(angle)) + mul(v[0], cos(angle));
        out[2] = z;
    }
}
