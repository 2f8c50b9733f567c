/*
 * Builds a crash record from one of three sources (a custom exception, a Java throwable, or a map
 * of native crash data). Each factory fills identity, hardware and runtime fields from the global
 * context, then sets the source-specific exception, message, stack and hash, and appends logcat
 * and activity-state text as attachments. The record crosses Parcel boundaries through a
 * constructor that must read fields in exactly the order writeToParcel writes them. toPackage
 * turns it into the upload form: it maps crashType to a type code and adds device and activity
 * values under short keys, several of which are read live from the global context when it runs.
 */
package com.obbedex.bugfly.entity;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbedex.bugfly.core.Dockable;
import com.obbedex.bugfly.core.listen.BugflySignalListener;
import com.obbedex.bugfly.entity.exception.CustomException;
import com.obbedex.bugfly.log.Logger;
import com.obbedex.bugfly.packages.Crash;
import com.obbedex.bugfly.packages.Value;
import com.obbedex.bugfly.proxy.ActivityProxy;
import com.obbedex.bugfly.proxy.LogProxy;
import com.obbedex.bugfly.serialize.SerializableObject;
import com.obbedex.bugfly.util.ApplicationToolkit;
import com.obbedex.bugfly.util.DeviceToolkit;
import com.obbedex.bugfly.util.LogcatToolkit;
import com.obbedex.bugfly.util.PackageToolkit;
import com.obbedex.bugfly.util.ParcelabelToolkit;
import com.obbedex.bugfly.util.Toolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Its public fields are read and written directly by the factories, toPackage and the Parcel code,
 * with no accessors in between.
 */
public class Error extends SerializableObject implements Parcelable {

    /**
     * Parcelable factory; createFromParcel delegates to the protected constructor, so it only
     * works while that constructor mirrors writeToParcel.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
    /**
     * Appended to the message when an ANR dump is in progress at crash time, so the report shows
     * that its trace may be incomplete.
     */
    private static final String sAnrDumpingMessage = "\nSimultaneous ANR make this trace less usefull.";
    /**
     * Keys are crashType values, and the codes do not always equal their key: for example, 5 maps
     * to "07".
     */
    static final Map<Integer, String> sPackageTypeMap;

    static {
        // crash type -> type code used in the uploaded package
        sPackageTypeMap = new HashMap<>();
        sPackageTypeMap.put(0, "00");
        sPackageTypeMap.put(1, "01");
        sPackageTypeMap.put(2, "02");
        sPackageTypeMap.put(4, "04");
        sPackageTypeMap.put(6, "06");
        sPackageTypeMap.put(5, "07");
        sPackageTypeMap.put(9, "09");
        sPackageTypeMap.put(10, "10");
    }

    /**
     * Stays -1 until something outside the factories assigns it; it still round-trips through
     * Parcel.
     */
    public long id = -1L;
    /**
     * The factories set 0 for an app Java crash, 2 for a non-app Java crash, 1 for native, or the
     * CustomException's own type.
     */
    public int crashType = 0;

    /**
     * Every new instance gets a fresh UUID, which becomes crash.uuid; the Parcel constructor
     * overwrites it, so the id stays stable across a round trip.
     */
    public String reportId = UUID.randomUUID().toString();
    public boolean result = false;
    public String deviceId = "";
    public String appVersion = "";
    public String country = "";
    /**
     * Chooses the leading digit of the package type in toPackage: "2" when true, "1" when false.
     */
    public boolean merged = false;
    public boolean reserved = false;
    public int uploadCount = 0;
    public String userId = "";
    public String exception = "";
    public String message = "";
    public String stackTop = "";
    public String stack = "";
    public String symbolStack = "";
    /**
     * Java crashes use System.currentTimeMillis(), native crashes use the Timestamp entry, and
     * custom crashes use the exception's own time.
     */
    public long time = -1L;
    public String allTimes = null;
    public int crashCount = 0;
    /**
     * SHA-1 of the stack text for Java and custom crashes, or of the message for native crashes.
     */
    public String stackHash = "";
    public String sysLog;
    public String log;
    public byte[] logZipStream;
    public String process = "";
    public String thread = "";
    public long avaliableRAM = -1L;
    public long avaliableROM = -1L;
    public long avaliableSD = -1L;
    public long totalRAM = -1L;
    public long totalROM = -1L;
    public long totalSD = -1L;
    public String ROM = "";
    public byte[] extraBytes;
    public String regAndMapRecord;
    public String backupRecordFilePath;
    /**
     * Maps a thread label to its stack text; on the Java path, the crashing thread's entry is
     * replaced with the composed stack.
     */
    public Map<String, String> allThreadStacks;
    public Map<String, String> userContext;
    public Map<String, String> sdkData;
    public Map<String, String> userData;
    /**
     * Private and only carried through Parcel; nothing else here reads it.
     */
    private String reservedText = "";
    public String cmd = "";
    public String eupInfo = "";
    public String nativeVer = "";
    public long launchTime = -1L;
    public boolean isAppForeground = false;
    /**
     * -1 means unset; toPackage asks the activity proxy again for scene values instead of reading
     * these two fields.
     */
    public int userSceneTagId = -1;
    public int serverSceneTag = -1;
    /**
     * Starts as an empty list so addAttach can append without a null check.
     */
    public List<Value> attachments = new ArrayList<>();

    /**
     * Used by the factories; every field keeps its declared default until a load helper or factory
     * sets it.
     */
    public Error() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them, and any field added to or moved
     * in one method must change in the other too, or every later value is misread.
     */
    protected Error(Parcel in) {
        id = in.readLong();
        crashType = in.readInt();
        reportId = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        result = in.readByte() != 0;
        deviceId = in.readString();
        appVersion = in.readString();
        country = in.readString();
        merged = in.readByte() != 0;
        reserved = in.readByte() != 0;
        uploadCount = in.readInt();
        userId = in.readString();
        exception = in.readString();
        message = in.readString();
        stackTop = in.readString();
        stack = in.readString();
        symbolStack = in.readString();
        time = in.readLong();
        allTimes = in.readString();
        crashCount = in.readInt();
        stackHash = in.readString();
        sysLog = in.readString();
        log = in.readString();
        // createByteArray returns null when writeByteArray was given null, so absent bytes stay
        // absent.
        logZipStream = in.createByteArray();
        process = in.readString();
        thread = in.readString();
        avaliableRAM = in.readLong();
        avaliableROM = in.readLong();
        avaliableSD = in.readLong();
        totalRAM = in.readLong();
        totalROM = in.readLong();
        totalSD = in.readLong();
        ROM = in.readString();
        reservedText = in.readString();
        cmd = in.readString();
        eupInfo = in.readString();
        nativeVer = in.readString();
        launchTime = in.readLong();
        isAppForeground = in.readByte() != 0;
        userSceneTagId = in.readInt();
        serverSceneTag = in.readInt();
        extraBytes = in.createByteArray();
        regAndMapRecord = in.readString();
        backupRecordFilePath = in.readString();
        // The list and the four maps come last, in the same order ParcelabelToolkit writes them in
        // writeToParcel.
        attachments = ParcelabelToolkit.readValueList(in);
        allThreadStacks = ParcelabelToolkit.readStringMap(in);
        userContext = ParcelabelToolkit.readStringMap(in);
        sdkData = ParcelabelToolkit.readStringMap(in);
        userData = ParcelabelToolkit.readStringMap(in);
    }

    /**
     * Refreshes system properties before collecting anything; type, time, thread and count come
     * from the exception rather than from the clock or the current thread.
     */
    public static Error fromCustomException(CustomException e) {
        DeviceToolkit.updateSystemProperties();

        Error error = new Error();
        Context context = Context.global();
        error.loadBasicInfo(context);
        error.loadHardwareInfo();
        error.loadRuntimeInfo(context);

        error.crashType = e.type;
        error.exception = e.getException();
        error.message = e.getMessage();
        error.stack = e.getStack();
        error.stackTop = e.getStackTop();
        error.time = e.time;
        // The hash covers only the stack text, so two custom exceptions with equal stacks but
        // different messages hash alike.
        error.stackHash = Toolkit.toSHA1(error.stack.getBytes());
        error.allThreadStacks = Toolkit.getAllThreadStacks();
        error.process = ApplicationToolkit.getCmdline();
        error.thread = e.thread;
        error.crashCount = e.count;
        // Attachments go in as user_log.txt (from loadRuntimeInfo), then logcat.txt, then log.txt,
        // skipping any value that comes back null.
        error.addAttach(PackageToolkit.getValueFrom("logcat.txt", LogcatToolkit.readLogcat()));
        error.addAttach(PackageToolkit.getValueFrom("log.txt", Context.global().getActivityProxy().getActivityStateLog()));
        return error;
    }

    /**
     * Returns null when no throwable is given; otherwise crashType is 0 for an app crash and 2
     * otherwise.
     */
    public static Error fromJavaCrash(Thread t, Throwable e, boolean isAppCrash, String wheatherEffective, byte[] extraJavaCrashAdditionalBytes) {
        if (e == null) return null;

        Context context = Context.global();
        Error error = new Error();
        error.time = System.currentTimeMillis();
        error.crashType = isAppCrash ? 0 : 2;
        error.extraBytes = extraJavaCrashAdditionalBytes;
        // The ANR note is added only for an app crash during a dump: with isAppCrash false, the
        // message stays unchanged even while dumping.
        boolean stackLost = context.getAnrProxy().isAnrDumping() && isAppCrash;
        String stackLostMessage = stackLost ? sAnrDumpingMessage : "";
        error.loadBasicInfo(context);
        error.loadHardwareInfo();
        error.loadRuntimeInfo(context);
        // Set here and then fetched again and replaced inside loadJavaStack, which also inserts
        // the crashing thread's stack.
        error.allThreadStacks = Toolkit.getAllThreadStacks();
        error.loadJavaStack(e, t, stackLostMessage);
        error.addAttach(PackageToolkit.getValueFrom("logcat.txt", LogcatToolkit.readLogcat()));
        error.addAttach(PackageToolkit.getValueFrom("log.txt", Context.global().getActivityProxy().getActivityStateLog()));
        return error;
    }

    /**
     * Every field comes from the crashData entries, with defaults for missing keys; the message
     * doubles as the stack text for hashing.
     */
    public static Error fromNativeCrash(Map<String, String> crashData) {
        Error error = new Error();
        error.crashType = 1;
        // A missing Timestamp gives 0, while a present but non-numeric value throws
        // NumberFormatException out of this factory; LaunchTime below behaves the same way.
        error.time = Long.parseLong(Toolkit.getOrDefault(crashData, "Timestamp", "0"));
        Context context = Context.global();
        error.loadBasicInfo(context);
        error.loadHardwareInfo();
        error.loadRuntimeInfo(context);
        // Prefers SiCode, falls back to Signal, and uses "" when neither key is present.
        error.exception = Toolkit.getOrDefault(crashData, "SiCode", Toolkit.getOrDefault(crashData, "Signal", ""));
        boolean stackLost = context.getAnrProxy().isAnrDumping();
        String stackLostMessage = stackLost ? sAnrDumpingMessage : "";
        error.message = Toolkit.getOrDefault(crashData, "KeyStack", "") + stackLostMessage;
        // A missing Addr yields the literal "0x0".
        error.stackTop = Toolkit.getOrDefault(crashData, "Addr", "0x0");
        error.launchTime = Long.parseLong(Toolkit.getOrDefault(crashData, "LaunchTime", "0"));
        // A native crash's stack text is its KeyStack, kept in message, so distinct crashes hash
        // apart.
        error.stackHash = Toolkit.toSHA1(error.message.getBytes());

        // Map.get returns null for an absent key, so process, and cmd copied from it below, may be
        // null.
        error.process = crashData.get("cmdline");
        error.thread = crashData.get("thread");
        error.allThreadStacks = Toolkit.getAllThreadStacks();

        error.cmd = error.process;
        error.eupInfo = "";
        error.nativeVer = BugflySignalListener.version();
        error.addAttach(PackageToolkit.getValueFrom("logcat.txt", LogcatToolkit.readLogcat()));
        error.addAttach(PackageToolkit.getValueFrom("log.txt", Context.global().getActivityProxy().getActivityStateLog()));
        return error;
    }

    /**
     * Copies identity values from the context's static info; on the native path, launchTime set
     * here is later overwritten by the LaunchTime entry.
     */
    private void loadBasicInfo(Context context) {
        StaticInfo staticInfo = context.getStaticInfo();
        deviceId = staticInfo.DeviceId;
        appVersion = staticInfo.AppVersion;
        country = staticInfo.Country;
        userId = staticInfo.UserId;
        launchTime = staticInfo.LaunchTime;
    }

    /**
     * Catches Throwable, so a failing call leaves the fields already read with their values and
     * every later one at its -1 or "" default.
     */
    private void loadHardwareInfo() {
        try {
            avaliableRAM = DeviceToolkit.getAvailRam();
            avaliableROM = DeviceToolkit.getAvailRom();
            avaliableSD = DeviceToolkit.getAvailSD();
            totalRAM = DeviceToolkit.getTotalRam();
            totalROM = DeviceToolkit.getTotalRom();
            totalSD = DeviceToolkit.getTotalSD();
            ROM = DeviceToolkit.getDistribution();
        } catch (Throwable e) {
            Logger.inner("load hardware info error.");
            Logger.inner(e);
        }
    }

    /**
     * Splits a throwable into the root cause's class and top frame plus the outer throwable's
     * message, and builds the stack text and its hash.
     */
    private void loadJavaStack(Throwable e, Thread t, String stackLostMessage) {
        // walk down to the root cause
        Throwable rootCause = e;
        // Stops at the last throwable whose getCause is null; a throwable with no cause leaves
        // rootCause equal to e, so hasCause is false.
        while (rootCause != null && rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }

        int frameCount = e.getStackTrace().length;
        boolean hasCause = rootCause != e;
        Logger.inner("stack frame :%d, has cause %b", frameCount, hasCause);

        // For example, a RuntimeException wrapping an IOException gives exception
        // "java.io.IOException", but the message still comes from the RuntimeException.
        exception = rootCause.getClass().getName();
        message = Toolkit.getMessage(e) + stackLostMessage;
        stackTop = Toolkit.getTopStackString(rootCause);
        // With a cause, the outer class, message and trace come first, then a "Caused by:" block
        // for the root; without one, only e's trace is kept, with no header line.
        stack = hasCause
                ? e.getClass().getName() + ":" + message + "\n" + Toolkit.getStackTrace(e) + "\n"
                + "......\nCaused by:\n"
                + exception + ":" + Toolkit.getMessage(rootCause) + "\n" + Toolkit.getStackTrace(rootCause)
                : Toolkit.getStackTrace(e);
        stackHash = Toolkit.toSHA1(stack.getBytes());
        // If t is null, the NullPointerException is caught here: allThreadStacks and process are
        // already set, but thread stays "".
        try {
            allThreadStacks = Toolkit.getAllThreadStacks();
            process = ApplicationToolkit.getCmdline();
            thread = t.getName() + "(" + t.getId() + ")";
            // Overwrites any entry under the same label, so the map holds the composed stack,
            // which includes the cause, for the crashing thread.
            allThreadStacks.put(thread, stack);
        } catch (Exception inner) {
            Logger.inner("handle crash error %s", inner.getMessage());
        }
    }

    /**
     * Any failure skips the remaining steps, including the user_log.txt attachment, and only a
     * fixed line is logged, not the throwable itself.
     */
    private void loadRuntimeInfo(Context context) {
        try {
            ActivityProxy activityProxy = context.getActivityProxy();
            isAppForeground = ApplicationToolkit.isForeground();
            userSceneTagId = activityProxy.getClientScene();
            serverSceneTag = activityProxy.getServerScene();

            userData = context.getUserMap();
            sdkData = context.getSystemMap();
            LogProxy logProxy = Dockable.instanceOf(LogProxy.class);
            // Added before the factories' own attachments, so it comes first in the attachment
            // list.
            Value value = PackageToolkit.getValueFrom("user_log.txt", logProxy.loadLog());
            addAttach(value);
        } catch (Throwable e) {
            Logger.inner("load runtime info error.");
        }
    }

    /**
     * Null values are dropped, which is why the factories can pass PackageToolkit results straight
     * in.
     */
    public void addAttach(Value value) {
        if (value != null) {
            attachments.add(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the upload package; the static info and activity proxy values are read when this
     * runs, not captured at crash time.
     */
    public Crash toPackage() {
        Crash crash = new Crash();
        crash.time = this.time;
        // For example, merged false with crashType 2 gives "1" + "02" = "102"; a crashType not in
        // the map appends the text "null".
        crash.type = (merged ? "2" : "1") + sPackageTypeMap.get(crashType);
        crash.name = this.exception;
        crash.message = this.message;
        crash.address = this.stackTop;
        crash.stack = this.stack;
        crash.stackOptimized = this.symbolStack;
        crash.count = this.crashCount;

        crash.allThreadStacks = this.allThreadStacks;
        crash.uuid = this.reportId;
        crash.session = null;
        crash.uid = this.userId;
        // A deviceId of "abc" becomes "null|null|abc", and the same string is stored again under
        // A22.
        crash.dev = "null|null|" + this.deviceId;
        crash.thread = this.thread;
        crash.ip = "";
        crash.process = null;

        for (Value value : this.attachments) {
            crash.addAttach(value);
        }

        crash.ensureValues();
        // A15 comes from this live static info, not from the country field captured when the
        // record was built.
        StaticInfo staticInfo = Context.global().getStaticInfo();
        crash.putValue("A9", String.valueOf(avaliableRAM));
        crash.putValue("A11", String.valueOf(avaliableROM));
        crash.putValue("A10", String.valueOf(avaliableSD));
        crash.putValue("A23", appVersion);
        crash.putValue("A7", staticInfo.Brand);
        crash.putValue("A6", DeviceToolkit.getBoardPlatform());
        crash.putValue("A5", DeviceToolkit.getABI());
        crash.putValue("A22", crash.dev);
        crash.putValue("A3", "null");
        crash.putValue("A2", String.valueOf(totalROM));
        crash.putValue("A1", String.valueOf(totalRAM));
        crash.putValue("A24", staticInfo.OsVersion);
        crash.putValue("A17", String.valueOf(totalSD));
        crash.putValue("A16", "null");
        crash.putValue("A14", "null");
        crash.putValue("A25", deviceId);
        crash.putValue("A15", staticInfo.Country);
        crash.putValue("A13", String.valueOf(DeviceToolkit.isRooted()));
        crash.putValue("A34", ApplicationToolkit.getCmdline());
        try {
            // Java always supports utf-8, so this catch is not expected to run.
            crash.putValue("A26", URLEncoder.encode(ROM, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ActivityProxy activityProxy = Context.global().getActivityProxy();
        PackageInfo packageInfo = ApplicationToolkit.getPackageInfo();
        crash.putValue("A30", this.nativeVer);
        crash.putValue("A18", String.valueOf(this.launchTime));
        crash.putValue("A36", String.valueOf(activityProxy.isForeground()));
        crash.putValue("F02", String.valueOf(activityProxy.getResumedTime()));
        crash.putValue("F03", String.valueOf(activityProxy.getPausedTime()));
        crash.putValue("F04", Context.global().getUUID());
        crash.putValue("F05", String.valueOf(activityProxy.getLastRunningPeriod()));
        crash.putValue("F06", activityProxy.getActivityName());

        // Without package info, F08 and F09 are simply left out.
        if (packageInfo != null) {
            crash.putValue("F08", packageInfo.versionName);
            crash.putValue("F09", String.valueOf(packageInfo.versionCode));
        }
        crash.putValue("F10", String.valueOf(activityProxy.getLoadingTime()));

        // Negative scene values, including the -1 default, are left out, and each scene is queried
        // twice.
        if (activityProxy.getClientScene() >= 0) {
            crash.putValue("C01", String.valueOf(activityProxy.getClientScene()));
        }
        if (activityProxy.getServerScene() >= 0) {
            crash.putValue("C02", String.valueOf(activityProxy.getServerScene()));
        }
        // The user and SDK maps are passed as they are, so either may be null if loadRuntimeInfo
        // failed before setting it.
        crash.putValue("C03_", this.userData);
        crash.putValue("C04_", this.sdkData);

        // Copied only when non-empty; otherwise the package keeps whatever userContext Crash
        // starts with.
        if (this.userContext != null && this.userContext.size() > 0) {
            crash.userContext = userContext;
        }
        return crash;
    }

    /**
     * Writes in the exact order the Parcel constructor reads, as bytes, ints, longs and strings,
     * with the list and maps last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(crashType);
        dest.writeString(reportId);
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeString(deviceId);
        dest.writeString(appVersion);
        dest.writeString(country);
        dest.writeByte((byte) (merged ? 1 : 0));
        dest.writeByte((byte) (reserved ? 1 : 0));
        dest.writeInt(uploadCount);
        dest.writeString(userId);
        dest.writeString(exception);
        dest.writeString(message);
        dest.writeString(stackTop);
        dest.writeString(stack);
        dest.writeString(symbolStack);
        dest.writeLong(time);
        dest.writeString(allTimes);
        dest.writeInt(crashCount);
        dest.writeString(stackHash);
        dest.writeString(sysLog);
        dest.writeString(log);
        dest.writeByteArray(logZipStream);
        dest.writeString(process);
        dest.writeString(thread);
        dest.writeLong(avaliableRAM);
        dest.writeLong(avaliableROM);
        dest.writeLong(avaliableSD);
        dest.writeLong(totalRAM);
        dest.writeLong(totalROM);
        dest.writeLong(totalSD);
        dest.writeString(ROM);
        dest.writeString(reservedText);
        dest.writeString(cmd);
        dest.writeString(eupInfo);
        dest.writeString(nativeVer);
        dest.writeLong(launchTime);
        dest.writeByte((byte) (isAppForeground ? 1 : 0));
        dest.writeInt(userSceneTagId);
        dest.writeInt(serverSceneTag);
        dest.writeByteArray(extraBytes);
        dest.writeString(regAndMapRecord);
        dest.writeString(backupRecordFilePath);
        ParcelabelToolkit.writeValueList(attachments, dest);
        ParcelabelToolkit.writeStringMap(allThreadStacks, dest);
        ParcelabelToolkit.writeStringMap(userContext, dest);
        ParcelabelToolkit.writeStringMap(sdkData, dest);
        ParcelabelToolkit.writeStringMap(userData, dest);
    }
}
