/*
 * Works out where bundle and code-push files live under the app's internal files directory, and
 * creates the folders the first time a path getter is called. When the object is built, it gathers
 * the bundle names reported by the helper component's bundle components into apkBundles. Two
 * mutable PackageInfo holders keep the download state and the local package state. The patch file
 * getters read downloadPackageInfo each time they are called, so it must be set before they are
 * used. isUseTar picks the tar form over the zip form by checking whether the tar file exists.
 */
package sdk.proxy.component

import android.content.Context
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import java.io.File
import sdk.proxy.component.model.PackageInfo

class CodePushContext(context: Context) {
    private val mDocumentDir = context.filesDir.absolutePath
    val apkBundles = mutableListOf<String>()
    
     init {
        // If no helper component is registered, the list is empty and apkBundles stays empty;
        // bundle names that are null are skipped.
        val list = reactHelperProtocol()?.getReactBundleComponents() ?: emptyList<ReactBundleProtocol>()
        list.forEach { p ->
            p.bundleName()?.let {
                apkBundles.add(it)
            }
        }
    }
    
    /**
     * Every bundle file getter below goes through this, so calling any of them creates IndexBundle
     * if it is missing; the result of mkdirs is not checked.
     */
    fun getIndexBundleDir(): File {
        val file = File(mDocumentDir, "IndexBundle")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun getBundleZipFile(): File = File(getIndexBundleDir(), "bundle.zip")
    fun getBundleTarFile(): File = File(getIndexBundleDir(), "bundle.tar")

    fun getEncryptBundleZipFile(): File = File(getIndexBundleDir(), "encryptBundle.zip")
    fun getEncryptBundleTarFile(): File = File(getIndexBundleDir(), "encryptBundle.tar")

    fun getIndexBundleFile(): File = File(getIndexBundleDir(), "index.android.bundle")

    /**
     * Unlike the other file getters, this one also creates an empty file, so callers always get a
     * file that exists.
     */
    fun getIndexVersionFile(): File {
        val file = File(getIndexBundleDir(), "indexVersion.txt")
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    fun getCodePushPath(): String {
        val file = File(mDocumentDir, "CodePush")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getCodePushBundlesPath(): String {
        val file = File(getCodePushPath(), "CodePushBundles")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getCodePushPackagePath() = File(getCodePushPath(), "package.json")

    /**
     * The file name is read from downloadPackageInfo at call time, so assigning a new PackageInfo
     * changes the path returned here.
     */
    fun getCodePushPatchDecryptedFile() = File(getCodePushBundlesPath(), downloadPackageInfo.decryptedPatchName)

    fun getCodePushPatchEncryptedFile() = File(getCodePushBundlesPath(), downloadPackageInfo.encryptedPatchName)

    /**
     * Tar is chosen whenever bundle.tar exists, even if bundle.zip is also present.
     */
    fun isUseTar(): Boolean {
        return getBundleTarFile().exists()
    }

    // Looks the helper component up in the pool by its canonical class name
    private fun reactHelperProtocol(): ReactHelperProtocol? {
        val component = ComponentPool.getInstance().getComponent(ReactHelperProtocol::class.java.canonicalName ?: "")
        return component as? ReactHelperProtocol
    }

    /**
     * Both holders start as fresh PackageInfo instances, so they are never null.
     */
    var downloadPackageInfo: PackageInfo = PackageInfo()
    var localPackageInfo: PackageInfo = PackageInfo()
}
