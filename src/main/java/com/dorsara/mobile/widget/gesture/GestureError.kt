package com.dorsara.mobile.widget.gesture

enum class GestureError {
    /** Fewer nodes than the lock's minimum. */
    TOO_LITTLE,
    /** Not the saved pattern. */
    NOT_CONSISTENCE
}
