package com.dratetor.react.component.permission.kt

import android.app.Activity
import android.os.Build

/** Android 13 (API 33) or higher, where images are asked for as READ_MEDIA_IMAGES. */
fun Activity.inAndroid33OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
