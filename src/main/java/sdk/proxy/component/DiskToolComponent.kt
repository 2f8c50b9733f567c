/*
 * Reports storage figures in whole megabytes, for either external storage or the data partition,
 * using StatFs. Each method multiplies block counts by block size as BigInteger and divides by 1
 * MiB, dropping any remainder. On any exception, the method returns 100000 in place of a measured
 * value.
 */
package sdk.proxy.component

import android.os.Environment
import android.os.StatFs
import java.math.BigInteger
import sdk.proxy.protocol.DiskToolProtocol

class DiskToolComponent : DiskToolProtocol {

    private val MEGA_BYTE = BigInteger.valueOf(1024 * 1024)

    /**
     * Counts only the blocks available to the app; for example, 5000 blocks of 4096 bytes is
     * 20,480,000 bytes, which gives 19.
     */
    override fun availableSpace(external: Boolean): Int {
        return try {
            val stats = getStats(external)
            val availableBlocks = BigInteger.valueOf(stats.availableBlocksLong)
            val blockSize = BigInteger.valueOf(stats.blockSizeLong)
            availableBlocks.multiply(blockSize).divide(MEGA_BYTE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            100000
        }
    }

    /**
     * Busy space is total minus free. Free blocks include reserved ones, so busy plus available
     * can come out below total.
     */
    override fun busySpace(external: Boolean): Int {
        return try {
            val stats = getStats(external)
            val totalBlocks = BigInteger.valueOf(stats.blockCountLong)
            val blockSize = BigInteger.valueOf(stats.blockSizeLong)
            totalBlocks.multiply(blockSize).subtract(BigInteger.valueOf(stats.freeBlocksLong).multiply(blockSize)).divide(MEGA_BYTE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            100000
        }
    }

    override fun totalSpace(external: Boolean): Int {
        return try {
            val stats = getStats(external)
            val totalBlocks = BigInteger.valueOf(stats.blockCountLong)
            val blockSize = BigInteger.valueOf(stats.blockSizeLong)
            totalBlocks.multiply(blockSize).divide(MEGA_BYTE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            100000
        }
    }

    /**
     * A new StatFs is built on each call, so every query reads current values.
     */
    private fun getStats(external: Boolean): StatFs {
        return if (external) {
            StatFs(Environment.getExternalStorageDirectory().absolutePath)
        } else {
            // Internal space is measured on the data partition, where the app keeps its files.
            StatFs(Environment.getDataDirectory().absolutePath)
        }
    }
}
