package com.dratetor.react.component.screenshot.kt.core

/**
 * The outcome of reading the newest image: hasCallback tells that the listener must not hear of it
 * (already reported, or nothing to retry); imagePath is set on a screenshot found.
 */
class Result(val success: Boolean, val msg: String, val hasCallback: Boolean, val imagePath: String = "") {

    constructor(success: Boolean, hasCallback: Boolean) : this(success, "", hasCallback)

    constructor(success: Boolean, imagePath: String) : this(success, "", false, imagePath)
}
