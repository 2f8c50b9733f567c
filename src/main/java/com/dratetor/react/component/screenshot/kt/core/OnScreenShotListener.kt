package com.dratetor.react.component.screenshot.kt.core

/** What ScreenShotObserver tells its owner. */
interface OnScreenShotListener {

    fun onScreenShot(imagePath: String)

    fun onReceiveScreenShotFailure(msg: String)
}
