/*
 * Holds crash-reporting settings as public fields with defaults: the upload target and delay, the
 * paused timeout, debug and logcat switches, and separate enables for native, Java and ANR
 * capture.
 */
package com.obbedex.bugfly.entity;

import com.obbedex.bugfly.serialize.SerializableObject;

public class Principle extends SerializableObject {
    public String UploadUrl = "https://reports.example/bugfly/report/android";
    public boolean Debugging = false;
    public boolean LogcatEnabled = false;
    public boolean NativeEnabled = true;
    public boolean JavaEnabled = true;
    public boolean AnrEnabled = true;
    public long UploadDelay = 0;
    public long PausedTimeout = 30000;
    public boolean UploadUsersOfToday = true;
    public boolean UploadServerReady = false;
}
