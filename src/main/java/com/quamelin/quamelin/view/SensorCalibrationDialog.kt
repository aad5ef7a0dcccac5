/*
 * Builds and shows a full-screen, non-cancelable dialog that walks the user through numbered
 * placement steps. It shows a dimmed backdrop and a centered card holding a message, a per-step
 * image and a confirm button. show assembles the views through createContentView and wires the
 * button to the caller's onPlacementClick, then advances or finishes based on the returned
 * CalibrationClickResult. The step counter and finished flag are locals shared by the click and
 * dismiss listeners. Enter animations start right after the dialog is shown. On success the exit
 * animation fades everything out and dismisses the dialog, which reports the result through
 * onDismiss.
 */
package com.quamelin.quamelin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.quamelin.quamelin.R

object SensorCalibrationDialog {

  fun show(
    activity: Activity,
    onPlacementClick: (Int) -> CalibrationClickResult,
    onDismiss: (Boolean) -> Unit
  ): Dialog? {
    // Returns null before creating anything when the activity is going away, since a dialog cannot
    // be attached to a finishing or destroyed activity's window.
    if (activity.isFinishing || activity.isDestroyed) {
      return null
    }

    // These mutable locals are captured by the closures below, so each call to show gets its own
    // step counter and finished flag.
    var currentStep = 0
    var calibrationFinished = false

    val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    // The flag is read when the dismiss happens, so onDismiss receives true only if FINISH_SUCCESS
    // was returned before the dialog closed.
    dialog.setOnDismissListener { onDismiss(calibrationFinished) }
    // Consume the back key so the dialog can only be closed by finishing calibration
    dialog.setOnKeyListener { _, keyCode, _ ->
      keyCode == KeyEvent.KEYCODE_BACK
    }

    // The translucent black backdrop covers the whole screen behind the card and is animated
    // separately from it.
    val dimView = FrameLayout(activity).apply {
      setBackgroundColor("#66000000".toColorInt())
      layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      isClickable = false
      isFocusable = false
    }

    val views = createContentView(activity)

    // Image names are one-based, so step 0 loads mipmap calibration_1 and step 5 loads
    // calibration_6. getIdentifier returns 0 for an unknown name, and in that case the previous
    // image stays. The label shows the finish text from step 5 onward and the next text before
    // that.
    fun applyStepUi(step: Int) {
      val imageResId = activity.resources.getIdentifier(
        "calibration_${step + 1}",
        "mipmap",
        activity.packageName
      )
      if (imageResId != 0) {
        views.imageView.setImageResource(imageResId)
      }
      views.confirmButton.text = if (step >= 5) {
        activity.getString(R.string.home_sensorCalibrationFinish)
      } else {
        activity.getString(R.string.home_sensorCalibrationNext)
      }
    }

    // Fills in the first step's image and label before the dialog is shown.
    applyStepUi(currentStep)

    views.confirmButton.setOnClickListener {
      // The dialog stays showing through its exit fade; a tap then finishes nothing again.
      if (calibrationFinished) return@setOnClickListener
      // The callback receives the zero-based step and decides the outcome. Only CONTINUE_NEXT_STEP
      // advances, and nothing here caps the counter, so ending the flow depends on the callback
      // returning FINISH_SUCCESS.
      when (onPlacementClick(currentStep)) {
        CalibrationClickResult.FINISH_SUCCESS -> {
          calibrationFinished = true
          startExitAnimation(dialog, dimView, views.root)
        }
        CalibrationClickResult.CONTINUE_NEXT_STEP -> {
          currentStep += 1
          applyStepUi(currentStep)
        }
        CalibrationClickResult.NEED_MORE_SAMPLES -> {
          // Stay on the current step
        }
      }
    }

    // Stacks the backdrop beneath the card. The card is fixed at 300dp wide, wraps its height and
    // is centered on screen.
    val rootContainer = FrameLayout(activity).apply {
      addView(dimView)
      addView(
        views.root,
        FrameLayout.LayoutParams(
          activity.dpToPx(300f),
          ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
          gravity = android.view.Gravity.CENTER
        }
      )
    }

    dialog.setContentView(rootContainer)

    // If show throws, the error is printed and null is returned, the same result as for a
    // finishing activity.
    try {
      dialog.show()
      startEnterAnimation(dimView, views.root)
      return dialog
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }

  /**
   * The backdrop fades in over 200 ms, while the card grows from 80% to full size about its center
   * and fades in over 150 ms.
   */
  private fun startEnterAnimation(dimView: FrameLayout, contentView: LinearLayout) {
    dimView.startAnimation(AlphaAnimation(0f, 1f).apply {
      duration = 200L
      fillAfter = true
    })
    // One set runs the scale and the fade together; a second startAnimation would replace the
    // first.
    contentView.startAnimation(AnimationSet(false).apply {
      addAnimation(
        ScaleAnimation(
          0.8f,
          1f,
          0.8f,
          1f,
          Animation.RELATIVE_TO_SELF,
          0.5f,
          Animation.RELATIVE_TO_SELF,
          0.5f
        ).apply {
          duration = 150L
        }
      )
      addAnimation(AlphaAnimation(0f, 1f).apply {
        duration = 150L
        fillAfter = true
      })
      // fillAfter on the set holds the final scale and alpha after the set ends.
      fillAfter = true
    })
  }

  private fun startExitAnimation(dialog: Dialog, dimView: FrameLayout, contentView: LinearLayout) {
    // Skips the exit when the dialog is no longer on screen, so a late call does not start
    // animations on detached views.
    if (!dialog.isShowing) return

    // Dismissal waits for the backdrop fade (150 ms), which outlasts the card's 100 ms exit, so
    // the card is already invisible when the dialog closes. fillAfter keeps both faded views
    // hidden during that gap.
    val alphaOut = AlphaAnimation(1f, 0f).apply {
      duration = 150L
      fillAfter = true
      setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
          // Any exception from dismiss is printed rather than thrown out of the animation
          // callback.
          try {
            dialog.dismiss()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        override fun onAnimationRepeat(animation: Animation) {}
      })
    }
    dimView.startAnimation(alphaOut)

    contentView.startAnimation(AnimationSet(false).apply {
      addAnimation(
        ScaleAnimation(
          1f,
          0.8f,
          1f,
          0.8f,
          Animation.RELATIVE_TO_SELF,
          0.5f,
          Animation.RELATIVE_TO_SELF,
          0.5f
        ).apply {
          duration = 100L
        }
      )
      addAnimation(AlphaAnimation(1f, 0f).apply {
        duration = 100L
        fillAfter = true
      })
      fillAfter = true
    })
  }

  /**
   * Builds the card as a vertical column with 20dp padding on each side, holding the message, the
   * image and the button in that order.
   */
  private fun createContentView(context: Context): DialogViews {
    val backgroundDrawable =
      androidx.core.content.ContextCompat.getDrawable(
        context,
        R.drawable.rounded_gradient_background_20
      )
    val contentView = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      gravity = android.view.Gravity.CENTER_HORIZONTAL
      background = backgroundDrawable
      setPadding(
        context.dpToPx(20f),
        context.dpToPx(20f),
        context.dpToPx(20f),
        context.dpToPx(20f)
      )
    }

    val messageView = TextView(context).apply {
      text = context.getString(R.string.home_sensorCalibrationPoseMessage)
      textSize = 15f
      setTextColor(Color.WHITE)
      gravity = android.view.Gravity.CENTER
      layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
    }

    val imageView = ImageView(context).apply {
      scaleType = ImageView.ScaleType.FIT_CENTER
      adjustViewBounds = true
      layoutParams = LinearLayout.LayoutParams(
        context.dpToPx(220f),
        context.dpToPx(120f)
      ).apply {
        topMargin = context.dpToPx(16f)
      }
    }

    // Zeroing the insets makes the visible button match its 44dp height. The icon and stroke are
    // cleared so that only the flat primary-colored fill shows.
    val confirmButton = MaterialButton(context).apply {
      layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.dpToPx(44f)
      ).apply {
        topMargin = context.dpToPx(20f)
      }
      insetTop = 0
      insetBottom = 0
      setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14f)
      setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white))
      setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary))
      icon = null
      strokeColor = null
      strokeWidth = 0
      cornerRadius = context.dpToPx(10f)
    }

    contentView.addView(messageView)
    contentView.addView(imageView)
    contentView.addView(confirmButton)

    return DialogViews(
      root = contentView,
      messageView = messageView,
      imageView = imageView,
      confirmButton = confirmButton
    )
  }

  /**
   * Adding 0.5 before truncating rounds to the nearest pixel. For example, 20dp at density 2.75
   * gives 55.5, which becomes 56.
   */
  private fun Context.dpToPx(dp: Float): Int {
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
  }

  /**
   * Returns black for strings without a leading # and for any string that parseColor rejects.
   */
  private fun String.toColorInt(): Int {
    return try {
      if (startsWith("#")) Color.parseColor(this) else Color.BLACK
    } catch (_: Exception) {
      Color.BLACK
    }
  }

  /**
   * Bundles the card and its children so that show can update the image and button for each step.
   */
  private data class DialogViews(
    val root: LinearLayout,
    val messageView: TextView,
    val imageView: ImageView,
    val confirmButton: MaterialButton
  )
}
