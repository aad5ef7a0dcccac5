/*
 * Lists the three outcomes of a calibration tap: more samples are needed, move to the next step,
 * or finish successfully.
 */
package com.quamelin.quamelin.view

enum class CalibrationClickResult {
    NEED_MORE_SAMPLES,
    CONTINUE_NEXT_STEP,
    FINISH_SUCCESS
}
