/*
 * Robolectric tests for ScreenShotObserver watching the media images collection. A content
 * provider registered under the media authority answers every query with the row the test sets,
 * and counts the queries. A test notifies a change and idles the observer's own looper, found as
 * the one new looper that appears on register. Listener calls are queued as strings, so the tests
 * wait for them with timeouts. The cases show changes ignored within 3 s of one taken, retries
 * when the file is missing or the image fails the size or time check, and pause and unregister
 * stopping the work.
 */
package com.dratetor.react.component.screenshot.kt.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreenShotObserverTest {
    /**
     * The images collection: answers every query with the test's row, counting the queries. Like
     * the media provider from Android 11 on, it rejects a limit in the sort order.
     */
    class Images : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // The check comes before the count, so a rejected query is not counted.
                require(sort?.contains("limit", ignoreCase = true) != true) { "Invalid token limit" }
                // With no row set the cursor is empty; otherwise the requested columns are copied
                // from the row in projection order.
                queries.incrementAndGet(); row?.let { r -> addRow(projection!!.map { r[it] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider itself; queries run off
         * the test thread, which reads the count and sets the row.
         */
        val queries = AtomicInteger()
        @Volatile var row: Map<String, Any>? = null
    }

    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<String>()
    /**
     * The display's real size, against which image width and height are checked in either
     * orientation.
     */
    private val screen = Point().also {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(it)
    }

    @Before
    fun setUp() {
        queries.set(0)
        // Registered under MediaStore.AUTHORITY, so queries on the images URI reach this provider.
        Robolectric.buildContentProvider(Images::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
    }

    private fun observer() = ScreenShotObserver(context, object : OnScreenShotListener {
        override fun onScreenShot(imagePath: String) { events.add("shot $imagePath") }
        override fun onReceiveScreenShotFailure(msg: String) { events.add("failure $msg") }
    })

    /** Registers the observer and gives the looper its changes run on. */
    private fun register(observer: ScreenShotObserver): Looper {
        val before = ShadowLooper.getAllLoopers().toSet()
        observer.register()
        // single fails if register starts no new looper, or more than one.
        return (ShadowLooper.getAllLoopers() - before).single()
    }

    private fun image(path: String, taken: Long, width: Int, height: Int) {
        row = mapOf("_data" to path, "datetaken" to taken, "width" to width, "height" to height)
    }

    /** A change to the collection, handled by the observers before this returns. */
    private fun change(vararg loopers: Looper) {
        // A null observer argument means every observer registered on the URI is notified.
        context.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        loopers.forEach { shadowOf(it).idle() }
    }

    /**
     * Sleeps only for the part of the wait still left, or not at all once the time has passed.
     */
    private fun sleepUntil(time: Long) = Thread.sleep(maxOf(0, time - System.currentTimeMillis()))

    /**
     * newFolder fails on a folder that already exists, so each test calls this at most once.
     */
    private fun screenshot() = File(folder.newFolder("Pictures", "Screenshots"), "Screenshot_1.png").apply { createNewFile() }.path

    @Test
    fun newScreenshotIsReportedOnceThoughChangesKeepComing() {
        val observer = observer()
        val looper = register(observer)
        val path = screenshot()
        image(path, System.currentTimeMillis(), screen.y, screen.x) // landscape on the portrait screen
        change(looper)
        val first = System.currentTimeMillis()
        sleepUntil(first + 1000)
        change(looper) // ignored: within 3 s of the first
        assertEquals("shot $path", events.poll(10, SECONDS))
        // Taken: 3 s after the change taken, though not after the one ignored; found already reported.
        sleepUntil(first + 3500)
        change(looper)
        val deadline = System.currentTimeMillis() + 10_000
        // The third change is handled off the test thread, so the test waits for its query and
        // then checks that nothing is reported again.
        while (queries.get() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, queries.get())
        assertNull(events.poll(500, MILLISECONDS))
        observer.unregister()
    }

    @Test
    fun screenshotWhoseFileIsWrittenAfterItsRowIsReportedOnRetry() {
        val observer = observer()
        val looper = register(observer)
        val file = File(folder.newFolder("Pictures", "Screenshots"), "Screenshot_2.png")
        // The row points at a file not yet on disk; width and height match the screen exactly.
        image(file.path, System.currentTimeMillis(), screen.x, screen.y)
        change(looper)
        val deadline = System.currentTimeMillis() + 10_000
        while (queries.get() < 1 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(300) // the first try has found no file
        file.createNewFile()
        // A later try finds the file and reports it.
        assertEquals("shot ${file.path}", events.poll(10, SECONDS))
        observer.unregister()
    }

    @Test
    fun rejectedImageIsReportedAfterFiveTries() {
        val early = observer()
        val earlyLooper = register(early)
        image(screenshot(), System.currentTimeMillis(), screen.y + 1, screen.x) // too big either way
        // The 5 ms gap makes the image older than the late observer's registration.
        Thread.sleep(5)
        val late = observer() // registered after the image was taken: too old for it
        change(earlyLooper, register(late))
        // Two failures, one from each observer, in either order; the first wait is longer since
        // five tries take time.
        val failures = setOf(events.poll(20, SECONDS), events.poll(5, SECONDS))
        assertEquals(setOf("failure the lastest image's size is not match", "failure the lastest image's time is not match"), failures)
        // Five queries per observer, ten in all.
        assertEquals(10, queries.get())
        early.unregister()
        late.unregister()
    }

    @Test
    fun pausedObserverDropsChangesAndUnregisteredHearsNone() {
        val observer = observer()
        val looper = register(observer)
        val path = screenshot()
        image(path, System.currentTimeMillis(), screen.x, screen.y)
        observer.onPause()
        // The change made while paused is dropped without any query.
        change(looper)
        val paused = System.currentTimeMillis()
        observer.onResume()
        sleepUntil(paused + 3200) // the change dropped while paused still starts the 3 s
        // Neither the dropped change nor the wait has queried the provider.
        assertEquals(0, queries.get())
        change(looper)
        assertEquals("shot $path", events.poll(10, SECONDS))
        // The change after the 3 s window is handled with a single query.
        assertEquals(1, queries.get())
        observer.unregister()
        // Unregistering removes the content observer and ends the looper's thread.
        assertTrue(shadowOf(context.contentResolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty())
        looper.thread.join(5000)
        assertFalse(looper.thread.isAlive)
    }
}
