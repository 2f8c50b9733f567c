package com.dratetor.react.component.screenshot.kt.core

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.WindowManager
import com.dratetor.router.internal.Debugger
import java.io.File
import java.util.Collections

/**
 * Watches the external images collection and reports the newest image as a screenshot when it is
 * dated after register(), no older than 15 s, fits the screen in either orientation and has a
 * keyword in its path.
 */
class ScreenShotObserver(context: Context, val listener : OnScreenShotListener) {
    private val TAG = "ScreenShotObserver"
    /**
     * the Application's Context
     */
    var context: Context = context.applicationContext

    private val contentResolver: ContentResolver = this.context.contentResolver

    // the list to judge MediaContentObserver change has callback; tasks check it on the
    // scheduler's thread while unregister() clears it on the caller's.
    private val hasCallbackPaths: MutableList<String> = Collections.synchronizedList(ArrayList())

    private var mExternalObserver: MediaContentObserver? = null

    private var handlerThread: HandlerThread? = null

    private var startListenerTimestamp = 0L

    private var screenWidth = 0

    private var screenHeight = 0

    fun register() {

        // Calling register() again while an observer exists does nothing, so the timestamp and
        // screen size stay as first set.
        if (mExternalObserver != null) {
            return
        }

        // Change callbacks run on this thread, not on the main thread.
        val handlerThread = HandlerThread("screenShot")
        handlerThread.start()
        this.handlerThread = handlerThread

        val handler = Handler(handlerThread.looper)


        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        mExternalObserver = MediaContentObserver(contentUri, handler)
        // From Q onward, changes are also matched against URIs below the collection URI, not only
        // the collection URI itself.
        val notifyForDescendants =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, mExternalObserver!!)

        // Images dated before this moment are rejected in checkScreenShot.
        startListenerTimestamp = System.currentTimeMillis()
        getScreenRawSize()
        Debugger.info("screenWidth = $screenWidth, screenHeight = $screenHeight", TAG)
    }

    fun unregister() {
        if (mExternalObserver != null) {
            contentResolver.unregisterContentObserver(mExternalObserver!!)
            mExternalObserver = null
        }
        // Each register() starts its own thread, so it ends here.
        handlerThread?.quitSafely()
        handlerThread = null
        // Clearing the list lets a path be reported again after a later register().
        hasCallbackPaths.clear()
    }

    /**
     * Example: real size 1080x2340 with mode 2340x1080 disagree in orientation, so the physical
     * values are swapped to 1080x2340. Taking the larger of each keeps the result in the
     * orientation of the real size.
     */
    private fun getScreenRawSize() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        screenWidth = point.x
        screenHeight = point.y

        val mode = display.mode
        var physicalHeight = mode.physicalHeight
        var physicalWidth = mode.physicalWidth

        // A square size counts as horizontal here.
        if (screenWidth * 1.0 / screenHeight >= 1.0 && physicalWidth * 1.0 / physicalHeight >= 1.0) {
            // screen horizontal, physical horizontal
            // NOTHING
        } else if (screenHeight * 1.0 / screenWidth >= 1.0 && physicalHeight * 1.0 / physicalWidth >= 1.0) {
            // screen vertical, physical vertical
            // NOTHING
        } else {
            physicalHeight = mode.physicalWidth
            physicalWidth = mode.physicalHeight
        }

        screenWidth = maxOf(screenWidth, physicalWidth)
        screenHeight = maxOf(screenHeight, physicalHeight)

    }

    fun onResume(){
        if (mExternalObserver != null){
            mExternalObserver!!.pause = false
        }
    }

    fun onPause(){
        if (mExternalObserver != null){
            mExternalObserver!!.pause = true
        }
    }




    /**
     * handle the Media row data
     */
    private fun handleMediaContentChange(contentUri: Uri): Result {

        // Only the newest row is read. The ten-minute allowance admits rows dated slightly ahead
        // of the clock.
        val selectionArgs = arrayOf((System.currentTimeMillis() + 600000).toString())
        // From R on, the media provider rejects a limit in the sort order, so it goes as an argument.
        val cursor: Cursor? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            contentResolver.query(contentUri, MEDIA_PROJECTIONS, Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "datetaken<=?")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetaken desc")
                putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
            }, null)
        } else {
            contentResolver.query(contentUri, MEDIA_PROJECTIONS, // columns to return
                "datetaken<=?",  // Select row data before Current_Time+10 minutes
                selectionArgs, "datetaken desc limit 1")
        }

        if (cursor == null) {
            return Result(false, "cursor is null", false)
        }


        // use() closes the cursor on every return, including the early one.
        return cursor.use {
            var imagePath = ""
            var datetaken = 0L
            var width = 0
            var height = 0

            try {
                if (!it.moveToFirst()){
                    Debugger.info("cursor has no imagePath", TAG)
                    return Result(false, "cursor has no imagePath", false)
                }

                val dataIndex: Int = it.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                val datetakenIndex: Int = it.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN)
                val widthIndex: Int = it.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)
                val heightIndex: Int = it.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)

                imagePath = it.getString(dataIndex)
                datetaken = it.getLong(datetakenIndex)
                width = it.getInt(widthIndex)
                height = it.getInt(heightIndex)

            } catch (ex: Exception) {
                // A failed read leaves the defaults, and the empty path is then rejected by
                // checkScreenShot.
                ex.printStackTrace()
            }

            Debugger.info("receive image: $imagePath", TAG)
            return handleMediaRowData(imagePath, datetaken, width, height)

        }

    }

    /**
     * the screenshot has multiple invocations, so add a callback checker
     */
    private fun checkCallback(imagePath: String): Boolean {
        // Only the last 20 reported paths are kept, oldest evicted first. The path is recorded on
        // its first check, and dropped again by handleMediaRowData while its file is missing.
        if (hasCallbackPaths.contains(imagePath)) {
            Debugger.info("checkCallback has callback", TAG)
            return true
        }
        // prevent too long
        if (hasCallbackPaths.size >= 20) {
            hasCallbackPaths.removeAt(0)
        }
        hasCallbackPaths.add(imagePath)
        return false
    }

    /**
     * handle the Media row data
     */
    private fun handleMediaRowData(imagePath: String, datetaken: Long, width: Int, height: Int): Result {

        val result = checkScreenShot(imagePath, datetaken, width, height)
        if (result.success) {

            // A repeat counts as success so the retry task stops, but hasCallback keeps the
            // listener from firing twice.
            if (checkCallback(imagePath)) {
                return Result(true, true)
            }

            if (!File(imagePath).exists()) {
                // Not reported yet: a retry that finds the file written must still report it.
                hasCallbackPaths.remove(imagePath)
                return Result(false, "the lastest image don't exist", true)
            }

        }
        return result
    }

    /**
     * [not very big][not very long][less than or equal to the physical size][one of keyword]
     */
    private fun checkScreenShot(imagePath: String, datetaken: Long, width: Int, height: Int): Result {

        if (imagePath.isNullOrEmpty()) {
            return Result(false, "the lastest image's path is null", true)
        }

        // current time - the image created time
        val duration = System.currentTimeMillis() - datetaken

        // images taken before listening started are not new screenshots
        val isBeforeListener = datetaken < startListenerTimestamp

        // datetaken and the clock are both in milliseconds, so 15000 is 15 seconds.
        if (isBeforeListener || duration > 15000) {
            Debugger.info("time is not match, dateTaken < startListenerTimestamp = $isBeforeListener, System.currentTimeMillis() - dateTaken = $duration", TAG)
            return Result(false, "the lastest image's time is not match", true)
        }

        // check image dimensions against the screen in either orientation
        if (!(width <= screenWidth && height <= screenHeight) && !(height <= screenWidth && width <= screenHeight)) {
            Debugger.info("size not match, screenWidth = $screenWidth, screenHeight = $screenHeight", TAG)
            return Result(false, "the lastest image's size is not match", true)
        }

        // the path must contain one of the screenshot keywords
        val dataValid = SCREEN_SHOT_KEYWORDS.any {
            imagePath.contains(it, ignoreCase = true)
        }

        if (!dataValid) {
            Debugger.info("keywork not match", TAG)
            return Result(false, "the lastest image don't contain keyword", true)
        }

        return Result(true, imagePath)

    }

    private inner class MediaContentObserver(val contentUri: Uri, handler: Handler)
        : ContentObserver(handler) {

        private var preChangeTime = 0L

        var pause = false

        override fun onChange(selfChange: Boolean) {

            // one screenshot may notify several times, ignore changes within 3 seconds
            val now = System.currentTimeMillis()

            // preChangeTime moves only on a change taken, so the 3 s count from the last one taken
            // and a stream of changes cannot hide a new screenshot.
            if (now - preChangeTime < 3000){
                return
            }
            preChangeTime = now

            // While paused, changes are dropped, but the observer stays registered.
            if (pause){
                Debugger.info("current observer is pause", TAG)
                return
            }

            // Each accepted change schedules its own task.
            ScheduledExecutorManager.getInstance().schedule(ScheduleTask(contentUri), 1000, 2000)

        }

    }


    /**
     * Stops on the first success. After exactly 5 failed runs it reports the last failure message
     * and cancels itself.
     */
    private inner class ScheduleTask(val contentUri: Uri) : Runnable {

        private var count = 0

        override fun run() {

            val result = handleMediaContentChange(contentUri)
            if (result.success) {

                if (!result.hasCallback) {
                    listener.onScreenShot(result.imagePath)
                }

                ScheduledExecutorManager.getInstance().cancelSchedule(this)

                return
            }

            count++
            if (count == 5) {
                listener.onReceiveScreenShotFailure(result.msg)
                ScheduledExecutorManager.getInstance().cancelSchedule(this)
            }

        }

    }

    companion object {
        // The columns handleMediaContentChange reads.
        private val MEDIA_PROJECTIONS = arrayOf(MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_TAKEN, MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT)

        // Words a screenshot's path holds, in lower case; "screencap" also covers "screencapture".
        private val SCREEN_SHOT_KEYWORDS = arrayOf("screenshot", "screen_shot", "screen-shot",
            "screen shot", "screencap", "screen_cap", "screen-cap", "screen cap")
    }

}
