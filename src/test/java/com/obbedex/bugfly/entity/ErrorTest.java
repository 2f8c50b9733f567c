/*
 * Checks how Error records are built from Java crashes, native crash maps and custom exceptions,
 * how they become Crash packages, and that they survive Parcel and Java serialization. Reporter
 * state lives statically in Context and Dockable, so before each test reflection clears the
 * application context and the proxy instance map. Tests that need a running reporter call
 * startReporter; only after it do results such as the log.txt attachment and the F06, F08 and F09
 * package keys appear.
 */
package com.obbedex.bugfly.entity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Parcel;

import com.obbedex.bugfly.core.Dockable;
import com.obbedex.bugfly.entity.exception.CustomException;
import com.obbedex.bugfly.packages.Crash;
import com.obbedex.bugfly.packages.Value;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    /**
     * Compared against stackHash: an empty native crash must hash to it, one with a KeyStack must
     * not.
     */
    private static final String EMPTY_SHA1 = "da39a3ee5e6b4b0d3255bfef95601890afd80709";

    /** As in a fresh process: no application context, new proxies. */
    @Before
    public void freshProcess() throws Exception {
        Field context = Context.class.getDeclaredField("mApplicationContext");
        context.setAccessible(true);
        context.set(Context.global(), null);
        // Without this a flag set through a proxy in one test, such as ANR dumping, would reach
        // the next test.
        Field instances = Dockable.class.getDeclaredField("sInstances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    private static void startReporter() {
        Context.global().start(RuntimeEnvironment.getApplication());
        // The Activity is launched after the reporter starts, so its onResume is expected in the
        // log.txt attachment.
        Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * A repeated attachment name keeps only its last text in this map.
     */
    private static Map<String, String> attachments(Error error) {
        Map<String, String> texts = new HashMap<>();
        for (Value value : error.attachments) texts.put(value.name, value.text);
        return texts;
    }

    @Test
    public void javaCrashTakesRootCauseNameOuterMessageAndBothTraces() throws Exception {
        startReporter();
        File userLog = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bugfly/user_log.txt");
        userLog.getParentFile().mkdirs();
        try (Writer w = new FileWriter(userLog)) { w.write("level 3 loaded"); }
        Thread worker = new Thread("worker");
        Throwable crash = new RuntimeException("outer", new IllegalStateException("root"));

        // The name comes from the innermost cause, the message from the outer throwable. The stack
        // is the outer trace, then a "......" line and a "Caused by:" section for the root, stored
        // also under the thread's "name(id)" key. Passing true gives crashType 0.
        Error error = Error.fromJavaCrash(worker, crash, true, "", new byte[]{7});
        assertEquals(0, error.crashType);
        assertArrayEquals(new byte[]{7}, error.extraBytes);
        assertEquals("java.lang.IllegalStateException", error.exception);
        assertEquals("outer", error.message);
        assertTrue(error.stack.startsWith("java.lang.RuntimeException:outer\nat "));
        assertTrue(error.stack.contains("\n......\nCaused by:\njava.lang.IllegalStateException:root\nat "));
        assertEquals(error.stack, error.allThreadStacks.get("worker(" + worker.getId() + ")"));
        assertEquals("level 3 loaded", attachments(error).get("user_log.txt"));
        assertTrue(attachments(error).get("log.txt").contains("android.app.Activity onResume\n"));

        // Passing false gives crashType 2, and with no cause the stack has no Caused by section; a
        // null throwable yields no Error.
        Error other = Error.fromJavaCrash(worker, new IllegalArgumentException(), false, "", null);
        assertEquals(2, other.crashType);
        assertFalse(other.stack.contains("Caused by"));
        assertNull(Error.fromJavaCrash(worker, null, true, "", null));
    }

    @Test
    public void anrNoteGoesOnAppAndNativeCrashesOnly() {
        // While ANR dumping is on, the note is added to a Java crash passed true and to a native
        // crash, but not to one passed false.
        Context.global().getAnrProxy().setAnrDumping(true);
        String note = "\nSimultaneous ANR make this trace less usefull.";
        Error app = Error.fromJavaCrash(Thread.currentThread(), new Exception("m"), true, "", null);
        assertEquals("m" + note, app.message);
        assertEquals("m", Error.fromJavaCrash(Thread.currentThread(), new Exception("m"), false, "", null).message);
        assertEquals("k" + note, Error.fromNativeCrash(Collections.singletonMap("KeyStack", "k")).message);
    }

    @Test
    public void nativeCrashReadsItsKeysWithDefaults() {
        Map<String, String> data = new HashMap<>();
        data.put("SiCode", "SEGV_MAPERR");
        data.put("Signal", "SIGSEGV");
        data.put("KeyStack", "#00 pc 0001 libgame.so");
        data.put("Addr", "0xdead");
        data.put("Timestamp", "1700");
        data.put("LaunchTime", "1600");
        data.put("cmdline", "com.game");
        data.put("thread", "GLThread(12)");
        // SiCode becomes the exception, KeyStack the message, Addr the stackTop, and Timestamp and
        // LaunchTime the two times.
        Error error = Error.fromNativeCrash(data);
        assertEquals(1, error.crashType);
        assertEquals("SEGV_MAPERR", error.exception);
        assertEquals("#00 pc 0001 libgame.so", error.message);
        assertEquals("0xdead", error.stackTop);
        assertEquals(1700L, error.time);
        assertEquals(1600L, error.launchTime);
        assertEquals("com.game", error.cmd);
        assertEquals("GLThread(12)", error.thread);
        assertNotEquals(EMPTY_SHA1, error.stackHash);

        data.remove("SiCode");
        // With no SiCode, the Signal value names the exception; an empty map gives empty
        // exception, stackTop 0x0 and zero times.
        assertEquals("SIGSEGV", Error.fromNativeCrash(data).exception);

        Error empty = Error.fromNativeCrash(new HashMap<>());
        assertEquals("", empty.exception);
        assertEquals("0x0", empty.stackTop);
        assertEquals(0L, empty.time);
        assertEquals(0L, empty.launchTime);
        // With no KeyStack the hash is that of "".
        assertEquals(EMPTY_SHA1, empty.stackHash);
    }

    @Test
    public void customExceptionGivesItsOwnTypeTimeThreadAndCount() {
        // stackTop is the first non-blank stack line, trimmed, so the leading newline and indent
        // are dropped, giving main.lua:3: in f.
        CustomException e = new CustomException(5, "LuaError", "nil value", "\n  main.lua:3: in f\nmain.lua:9");
        e.time = 42L;
        e.thread = "lua(7)";
        e.count = 3;
        Error error = Error.fromCustomException(e);
        assertEquals(5, error.crashType);
        assertEquals("LuaError", error.exception);
        assertEquals("nil value", error.message);
        assertEquals("main.lua:3: in f", error.stackTop);
        assertEquals(42L, error.time);
        assertEquals("lua(7)", error.thread);
        assertEquals(3, error.crashCount);
    }

    @Test
    public void toPackageBuildsTypeDevAndOptionalKeys() {
        Error error = new Error();
        error.crashType = 5;
        error.deviceId = "dev-1";
        error.avaliableRAM = 2048L;
        error.userData = Collections.singletonMap("level", "3");
        error.userContext = new HashMap<>();
        // Unstarted: crashType 5 maps to 107, dev joins two unset values and deviceId with bars,
        // user data keys get the C03_ prefix, and an empty userContext becomes null.
        Crash crash = error.toPackage();
        assertEquals("107", crash.type);
        assertEquals("null|null|dev-1", crash.dev);
        assertEquals("2048", crash.values.get("A9"));
        assertEquals("3", crash.values.get("C03_level"));
        assertFalse(crash.values.containsKey("C01") || crash.values.containsKey("C02"));
        assertFalse(crash.values.containsKey("F08") || crash.values.containsKey("F09"));
        assertNull(crash.userContext);

        // Once started with scene 0, C01 holds it and F06 names the resumed Activity; merged sets
        // A36, and crashType 1 maps to 201.
        startReporter();
        Context.global().getActivityProxy().setClientScene(0);
        error.merged = true;
        error.crashType = 1;
        error.userContext.put("room", "7");
        crash = error.toPackage();
        assertEquals("201", crash.type);
        assertEquals("0", crash.values.get("C01"));
        assertFalse(crash.values.containsKey("C02"));
        assertTrue(crash.values.containsKey("F08") && crash.values.containsKey("F09"));
        assertEquals("android.app.Activity", crash.values.get("F06"));
        assertEquals("true", crash.values.get("A36"));
        assertEquals("7", crash.userContext.get("room"));
    }

    @Test
    public void parcelGivesEveryFieldBack() throws Exception {
        Error error = new Error();
        List<Field> fields = new ArrayList<>();
        for (Field f : Error.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            fields.add(f);
            int i = fields.size();  // a distinct value per field shows any swap
            Class<?> t = f.getType();
            // Any field type not matched here is given a two-entry Value list.
            f.set(error, t == long.class ? (Object) (long) i : t == int.class ? (Object) i
                    : t == boolean.class ? (Object) true : t == String.class ? "s" + i
                    : t == byte[].class ? new byte[]{(byte) i} : t == Map.class ? Collections.singletonMap("k" + i, "v" + i)
                    : Arrays.asList(new Value("a" + i, "t" + i), new Value("b", "u")));
        }
        // A Tombstone is written first, so Error must read from the current position; the size
        // check shows it consumes exactly what it wrote.
        Tombstone tombstone = Tombstone.CREATOR.createFromParcel(Parcel.obtain());
        Parcel parcel = Parcel.obtain();
        tombstone.writeToParcel(parcel, 0);
        error.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(Tombstone.CREATOR.createFromParcel(parcel));
        Error back = Error.CREATOR.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        for (Field f : fields) {
            Object expected = f.get(error), actual = f.get(back);
            if (expected instanceof byte[]) assertArrayEquals((byte[]) expected, (byte[]) actual);
            else if (expected instanceof List) assertEquals(attachments(error), attachments(back));
            else assertEquals(f.getName(), expected, actual);
        }
    }

    @Test
    public void packageHolderFollowsContextUntilSet() {
        // Before Context starts there is no package; after start it follows the application's,
        // until setPackage overrides it.
        assertNull(StaticInfo.global().getPackage());
        Context.global().start(RuntimeEnvironment.getApplication());
        assertEquals("com.obbedex.channel.taptap", StaticInfo.global().getPackage());
        StaticInfo.global().setPackage("com.game.other");
        assertEquals("com.game.other", StaticInfo.global().getPackage());
    }

    @Test
    public void principleDefaultsAndEntitiesSurviveSerialization() throws Exception {
        Error error = new Error();
        error.attachments.add(new Value("log.txt", "x"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Read back in order; defaults: Java, native and ANR capture on, logcat and debugging
            // off, UserId UNKNOWN.
            out.writeObject(new Principle());
            out.writeObject(error);
            out.writeObject(StaticInfo.global());
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Principle principle = (Principle) in.readObject();
        assertTrue(principle.JavaEnabled && principle.NativeEnabled && principle.AnrEnabled);
        assertFalse(principle.LogcatEnabled || principle.Debugging);
        assertEquals("x", ((Error) in.readObject()).attachments.get(0).text);
        assertEquals("UNKNOWN", ((StaticInfo) in.readObject()).UserId);
    }
}
