package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator's headless device the way the README's start command does. */
final class Emulator {
	/** The community port of the tests' JADs, apart from the README's 8642 so both can run at once. */
	static final int PORT = 8643;

	/** Starts with the app properties of test.jad, motogp.jad's with COMMUNITY-URL on PORT. */
	static MIDlet start(String midlet, int size) throws Exception {
		return start(midlet, size, "src/test/resources/test.jad");
	}

	/** The same with the app properties of another JAD. */
	static MIDlet start(String midlet, int size, String jad) throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "" + size, "" + size,
				"--rms", "memory", "--propertiesjad", jad, midlet});
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits up to ten seconds for the condition. */
	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return condition.getAsBoolean();
	}
}
