package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.engines.AESEngine;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as a user would, presses keys, and reads the flow's state.
 * The MIDlet's classes live in the emulator's class loader, so they are reached by reflection.
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;

    static MIDlet midlet;

    /** Held from the start: a key that ends the MIDlet takes its context away. */
    static DisplayAccess display;

    static void start() throws Exception
    {
        String bcprov = new File(AESEngine.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The test resources are on the MIDlet's class path too, for the string table cases.
        Headless.main(new String[] {"--appclasspath", new File("target/classes").getAbsolutePath(), "--appclasspath", bcprov,
                "--appclasspath", new File("target/test-classes").getAbsolutePath(),
                "game.GameMIDlet", "--propertiesjad", new File("downloader.jad").getAbsolutePath()});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The DownloadMenu that MainCanvas shows. */
    static Object menu() throws Exception
    {
        return get(get(type("unnamed.MainCanvas"), "canvas"), "screen");
    }

    static Class<?> type(String name) throws ClassNotFoundException
    {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    /** A field of an object, or a static field when target is a Class. */
    static Object get(Object target, String name) throws Exception
    {
        boolean isStatic = target instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(isStatic ? null : target);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object menuField(String name) throws Exception
    {
        return get(menu(), name);
    }

    static String text(int id) throws Exception
    {
        return ((String[]) menuField("texts"))[id];
    }

    /** Presses and releases a key once the flow takes keys again, and waits until it is handled. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            waitFor(() -> (Integer) menuField("cooldown") == 0);
            display.keyPressed(key);
            display.keyReleased(key);
            CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(handled::countDown);
            handled.await(5, TimeUnit.SECONDS);
        }
    }

    static void waitForScreen(int state) throws Exception
    {
        waitFor(() -> ((Number) menuField("screenState")).intValue() == state);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
