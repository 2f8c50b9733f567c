/*
 * Shows a full-screen login dialog with a single image button; tapping it closes the dialog and
 * then calls the callback given to setLoginTypeCallback, if one was set. show() builds fresh
 * window attributes each time it is called, just before the dialog appears.
 */
package com.dratetor.react.component.utils

import android.app.Dialog
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.obbedex.channel.taptap.R

class LoginPageDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var loginTypeCallback: LoginTypeCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_page)
        // Tapping outside the content closes the dialog without calling the callback.
        setCanceledOnTouchOutside(true)
        addLoginButtonClick()
    }

    private fun addLoginButtonClick() {
        val taptapLogin: ImageView =
            findViewById(R.id.login_taptap)
        taptapLogin.setOnClickListener {
            // The dialog is dismissed before the callback runs; with no callback set, the tap only
            // closes the dialog.
            dismiss()
            loginTypeCallback?.login()
        }
    }

    override fun show() {
        if(window != null){
            window!!.attributes = getFullScreenForWindow(window)
        }
        super.show()
    }

    fun setLoginTypeCallback(loginTypeCallback: LoginTypeCallback) {
        this.loginTypeCallback = loginTypeCallback
    }

    interface LoginTypeCallback {
        fun login()
    }




    /**
     * Builds layout params for a window that fills the whole screen. From P on, the window also
     * extends into display cutouts. win is read only for its decor view, and the result is never
     * null despite its nullable type.
     */
    private fun getFullScreenForWindow(win: Window?): WindowManager.LayoutParams? {
        val attrs = WindowManager.LayoutParams()


        attrs.format = PixelFormat.RGBA_8888
        attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs.height = ViewGroup.LayoutParams.MATCH_PARENT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            val decorView: View? = win?.decorView
            if (decorView != null) {
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
        // Only on O and O_MR1 is the type set to an application panel; other levels keep the
        // default type of a new LayoutParams.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        }

        // Hides the status and navigation bars; the sticky flag lets a swipe reveal them briefly
        // before they hide again.
        attrs.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        return attrs
    }
}
