package sdk.proxy.protocol

/**
 * Storage figures in whole megabytes, of external storage or of the app's internal storage.
 */
interface DiskToolProtocol {
    fun availableSpace(external: Boolean): Int
    fun busySpace(external: Boolean): Int
    fun totalSpace(external: Boolean): Int
}
