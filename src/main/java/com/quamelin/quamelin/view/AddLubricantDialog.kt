/*
 * Shows a full-screen dialog that cannot be cancelled and counts down ten seconds while lubricant
 * is added, then offers a confirm button. show builds the views in code, starts the enter
 * animation, calls onBeginAddLubricant and posts a one-second runnable on the main handler. Each
 * tick updates the body text until it swaps in the completed text and the confirm label. The
 * single button calls onActionButtonClicked whether it says stop or confirm, cancels the countdown
 * and starts the exit animation, whose end dismisses the dialog. The dismiss listener then cancels
 * any pending tick and calls onDismiss.
 */
package com.quamelin.quamelin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.quamelin.quamelin.R

object AddLubricantDialog {
    private const val COUNTDOWN_SECONDS = 10
    
    /**
     * Returns the shown dialog, or null when the activity is finishing or destroyed, or when
     * showing it throws.
     */
    fun show(activity: Activity, onBeginAddLubricant: () -> Unit, onActionButtonClicked: () -> Unit, onDismiss: () -> Unit): Dialog? {
        if (activity.isFinishing || activity.isDestroyed) return null
        val mainHandler = Handler(Looper.getMainLooper())
        // Declared before the runnable exists so that the dismiss listener below can remove it. It
        // is assigned after the runnable is built.
        var countdownRunnable: Runnable? = null
        
        // The translucent theme and transparent background leave dimView's tint as the only
        // darkening behind the card.
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With back swallowed by the key listener, the action button is the only way to close the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener {
            countdownRunnable?.let { mainHandler.removeCallbacks(it) }
            onDismiss()
        }
        // Swallow the back key so the countdown cannot be skipped
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        
        val dimView = FrameLayout(activity)
        dimView.setBackgroundColor("#66000000".toColorInt())
        dimView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dimView.isClickable = false
        dimView.isFocusable = false
        
        val contentView = createContentView(activity)
        // These casts depend on createContentView adding the text view first and the button
        // second.
        val bodyTextView = contentView.getChildAt(0) as TextView
        val actionButton = contentView.getChildAt(1) as Button
        
        // Shared with the runnable. The text shows 10 at first, each one-second tick lowers it (9
        // down to 1), and the tenth tick, at about ten seconds, reaches 0 and switches to the
        // completed state.
        var remainingSeconds = COUNTDOWN_SECONDS
        bodyTextView.text = activity.getString(R.string.home_addLubricantProgressBody, remainingSeconds)
        actionButton.text = activity.getString(R.string.home_addLubricantStopAdding)
        
        val runnable = object : Runnable {
            override fun run() {
                remainingSeconds--
                if (remainingSeconds > 0) {
                    bodyTextView.text = activity.getString(R.string.home_addLubricantProgressBody, remainingSeconds)
                    // The runnable reposts itself only while time remains, so the chain stops on
                    // its own at zero.
                    mainHandler.postDelayed(this, 1000)
                } else {
                    bodyTextView.setText(R.string.home_addLubricantCompleted)
                    actionButton.setText(R.string.home_addLubricantConfirm)
                }
            }
        }
        countdownRunnable = runnable
        
        // Set by the first tap. The dialog stays showing through the exit fade, and a second tap
        // then runs the action no more.
        var closing = false
        actionButton.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onActionButtonClicked()
            // Stopping the ticks keeps the text from changing during the exit fade.
            countdownRunnable?.let { mainHandler.removeCallbacks(it) }
            startExitAnimation(dialog, dimView, contentView)
        }
        
        val rootLayout = FrameLayout(activity)
        rootLayout.addView(dimView)
        // A 300dp-wide card centred over the dim layer, with its height wrapping its content.
        val layoutParams = FrameLayout.LayoutParams(dpToPx(activity, 300f), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        rootLayout.addView(contentView, layoutParams)
        
        dialog.setContentView(rootLayout)
        
        // An exception from showing, animating or the begin callback yields null. The removal
        // covers a tick if one was already posted.
        return try {
            dialog.show()
            startEnterAnimation(dimView, contentView)
            // The begin callback runs only once the dialog is on screen, and before the first tick
            // is posted.
            onBeginAddLubricant()
            mainHandler.postDelayed(runnable, 1000)
            dialog
        } catch (e: Exception) {
            e.printStackTrace()
            countdownRunnable?.let { mainHandler.removeCallbacks(it) }
            null
        }
    }
    
    /**
     * The dim layer fades in over 200ms while the card grows from 80% to full size about its
     * centre and fades in over 150ms. fillAfter keeps each end state.
     */
    private fun startEnterAnimation(dimView: FrameLayout, contentView: LinearLayout) {
        val dimAnim = AlphaAnimation(0f, 1f)
        dimAnim.duration = 200L
        dimAnim.fillAfter = true
        dimView.startAnimation(dimAnim)
        
        val scaleAnim = ScaleAnimation(
            0.8f, 1f, 0.8f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnim.duration = 150L
        
        val alphaAnim = AlphaAnimation(0f, 1f)
        alphaAnim.duration = 150L
        alphaAnim.fillAfter = true
        // One set runs the scale and the fade together; a second startAnimation would replace the
        // first.
        val contentAnim = AnimationSet(false)
        contentAnim.addAnimation(scaleAnim)
        contentAnim.addAnimation(alphaAnim)
        contentAnim.fillAfter = true
        contentView.startAnimation(contentAnim)
    }
    
    private fun startExitAnimation(dialog: Dialog, dimView: FrameLayout, contentView: LinearLayout) {
        // Does nothing if the dialog is no longer showing.
        if (!dialog.isShowing) return
        
        val dimAnim = AlphaAnimation(1f, 0f)
        dimAnim.duration = 150L
        dimAnim.fillAfter = true
        // The dismissal is tied to the 150ms dim fade, which outlasts the card's 100ms fade. The
        // card is therefore already invisible, held at alpha 0 by fillAfter, when the dialog
        // closes.
        dimAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // A failed dismiss is printed rather than thrown out of the animation callback.
                try { dialog.dismiss() } catch (e: Exception) { e.printStackTrace() }
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        dimView.startAnimation(dimAnim)
        
        val scaleAnim = ScaleAnimation(
            1f, 0.8f, 1f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnim.duration = 100L
        
        val alphaAnim = AlphaAnimation(1f, 0f)
        alphaAnim.duration = 100L
        alphaAnim.fillAfter = true
        val contentAnim = AnimationSet(false)
        contentAnim.addAnimation(scaleAnim)
        contentAnim.addAnimation(alphaAnim)
        contentAnim.fillAfter = true
        contentView.startAnimation(contentAnim)
    }
    
    /**
     * Builds a vertical card with 20dp padding: white body text, then a 44dp button placed 20dp
     * below it.
     */
    private fun createContentView(context: Context): LinearLayout {
        val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_gradient_background_20)
        
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        contentView.gravity = Gravity.CENTER_HORIZONTAL
        contentView.background = drawable
        contentView.setPadding(dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f))
        
        val bodyTextView = TextView(context)
        bodyTextView.textSize = 15f
        bodyTextView.setTextColor(Color.WHITE)
        bodyTextView.gravity = Gravity.CENTER
        bodyTextView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        contentView.addView(bodyTextView)
        
        val actionButton = MaterialButton(context)
        val buttonParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dpToPx(context, 44f)
        )
        buttonParams.topMargin = dpToPx(context, 20f)
        actionButton.layoutParams = buttonParams
        // Zeroing MaterialButton's default vertical insets makes the whole 44dp height visible
        // button.
        actionButton.insetTop = 0
        actionButton.insetBottom = 0
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        actionButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
        actionButton.icon = null
        actionButton.strokeColor = null
        actionButton.strokeWidth = 0
        actionButton.cornerRadius = dpToPx(context, 10f)
        contentView.addView(actionButton)
        
        return contentView
    }
    
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, for example 300dp at density 2.625
     * gives 787.5 + 0.5, so 788px.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
    
    /**
     * Strings starting with "#" go to Color.parseColor. Any other string, or one parseColor
     * rejects, gives black.
     */
    private fun String.toColorInt(): Int {
        return try {
            if (startsWith("#")) {
                Color.parseColor(this)
            } else {
                Color.BLACK
            }
        } catch (e: Exception) {
            Color.BLACK
        }
    }
}
