/*
 * Holds identity values that Error.loadBasicInfo copies into each crash record, plus a package
 * name that is resolved lazily from the application context unless it is set explicitly.
 */
package com.obbedex.bugfly.entity;

import com.obbedex.bugfly.serialize.SerializableObject;
import com.obbedex.bugfly.util.OwnerHolder;

public class StaticInfo extends SerializableObject {

    /**
     * Created once when the class loads; global() always returns this same instance.
     */
    private static final StaticInfo sGlobalStaticInfo = new StaticInfo();

    public String Channel = "";
    public String UserId = "UNKNOWN";
    public String AppVersion = "";
    public String DeviceId = "";
    public String Brand = "";
    public String OsVersion = "";
    public String AppLabel = "";
    public String Country = "";
    public long LaunchTime = -1L;

    /**
     * hold() supplies the package name from the global application context, or null when that
     * context is not yet available.
     */
    private final OwnerHolder<String> mPackageHolder = new OwnerHolder<String>() {
        @Override
        public String hold() {
            android.content.Context applicationContext = Context.global().getApplicationContext();
            return applicationContext != null ? applicationContext.getPackageName() : null;
        }
    };

    public static StaticInfo global() {
        return sGlobalStaticInfo;
    }

    public String getPackage() {
        return mPackageHolder.get();
    }

    /**
     * Passes an explicit name to the holder's ownerSet instead of relying on the context lookup.
     */
    public void setPackage(String packageName) {
        mPackageHolder.ownerSet(packageName);
    }
}
