/*
 * Shows a full-screen translucent dialog for a newly scanned device: a dimmed backdrop behind a
 * centred 260dp card that holds an optional icon, the device name, and cancel and add buttons.
 * show builds the card with createContentView, then finds its two buttons by position through
 * extractButtons, so those two methods must agree on the card's child order. The backdrop, cancel
 * and add taps share one closing flag, so only the first of them runs a callback. That tap then
 * starts startExitAnimation, which fades everything out and dismisses the dialog when the backdrop
 * fade ends. The back key cancels the dialog directly and reaches onCancel through the cancel
 * listener instead.
 */
package com.quamelin.quamelin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.quamelin.quamelin.R

/**
 * Holds no state of its own; each show call builds its own dialog, views and closing flag.
 */
object ScannedNewDeviceDialog {

    /**
     * onAdd receives btName unchanged. Either callback may be null and is then skipped. The call
     * returns at once, and the outcome arrives only through the callbacks.
     */
    fun show(
        activity: Activity,
        deviceIconResId: Int? = null,
        btName: String,
        onAdd: ((String) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Showing a window on a finishing or destroyed activity fails, so the call does nothing in
        // that case.
        if (activity.isFinishing || activity.isDestroyed) return

        // The translucent theme and transparent window background leave dimView to supply all the
        // dimming.
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Taps on dimView and the buttons call onCancel themselves and close with dismiss, which
        // does not trigger this listener, so those paths run onCancel only once.
        dialog.setOnCancelListener { onCancel?.invoke() }

        val dimView = FrameLayout(activity).apply {
            setBackgroundColor("#66000000".toColorInt())
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // The card is finished before any listener is attached, because extractButtons reads its
        // finished children.
        val contentView = createContentView(activity, deviceIconResId, btName)

        // Set by the first tap that closes the dialog. It stays showing through the exit fade, and
        // a second tap then runs no callback again.
        var closing = false
        dimView.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onCancel?.invoke()
            startExitAnimation(dialog, dimView, contentView)
        }

        val (cancelButton, addButton) = extractButtons(contentView)

        cancelButton.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onCancel?.invoke()
            startExitAnimation(dialog, dimView, contentView)
        }

        addButton.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onAdd?.invoke(btName)
            startExitAnimation(dialog, dimView, contentView)
        }

        val root = FrameLayout(activity)
        root.addView(dimView)
        // The card is a fixed 260dp square centred over the full-size dim layer; at density 2.0
        // each side is 260*2+0.5 = 520.5, so 520 px.
        val contentParams = FrameLayout.LayoutParams(
            dpToPx(root.context, 260f),
            dpToPx(root.context, 260f)
        ).apply { gravity = Gravity.CENTER }
        root.addView(contentView, contentParams)
        dialog.setContentView(root)

        // If show throws, the exception is only printed and no enter animation starts.
        try {
            dialog.show()
            startEnterAnimation(dimView, contentView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ======================== 动画逻辑 ========================
    private fun startEnterAnimation(dimView: FrameLayout, contentView: LinearLayout) {
        dimView.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 200; fillAfter = true })
        // The card grows from 80% to full size around its own centre in 150 ms, finishing before
        // the 200 ms backdrop fade.
        val scale = ScaleAnimation(
            0.8f, 1f, 0.8f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply { duration = 150 }
        // One set runs the scale and the fade together; a second startAnimation would replace the
        // first.
        contentView.startAnimation(AnimationSet(false).apply {
            addAnimation(scale)
            addAnimation(AlphaAnimation(0f, 1f).apply { duration = 150; fillAfter = true })
            fillAfter = true
        })
    }

    /**
     * This reverses the enter animation: the card shrinks and fades in 100 ms while the backdrop
     * fades in 150 ms. Only the backdrop fade carries the listener, so dismissal waits for the
     * longer of the two.
     */
    private fun startExitAnimation(dialog: Dialog, dimView: FrameLayout, contentView: LinearLayout) {
        // Returns without animating when the window is not showing, so no dismiss is scheduled for
        // it.
        if (!dialog.isShowing) return
        val alpha = AlphaAnimation(1f, 0f).apply {
            duration = 150
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Any exception from dismiss is printed and dropped.
                    try { dialog.dismiss() } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        dimView.startAnimation(alpha)
        // fillAfter on the set and on its inner fade keeps the card invisible for the remaining 50
        // ms until the dialog goes, instead of snapping back.
        contentView.startAnimation(AnimationSet(false).apply {
            addAnimation(ScaleAnimation(
                1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply { duration = 100 })
            addAnimation(AlphaAnimation(1f, 0f).apply { duration = 100; fillAfter = true })
            fillAfter = true
        })
    }

    // ======================== 构造 UI 界面 ========================
    private fun createContentView(context: Context, deviceIconResId: Int?, btName: String): LinearLayout {
        val backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_gradient_background_20)

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            background = backgroundDrawable
            setPadding(dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f))

            // With no icon the card has two children instead of three, which is why extractButtons
            // counts from the end.
            if (deviceIconResId != null) {
                val imageView = ImageView(context).apply {
                    setImageResource(deviceIconResId)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = true
                    // The icon is fitted inside a 220×120dp box. FIT_CENTER with adjustViewBounds
                    // scales it to fit without cropping.
                    layoutParams = LinearLayout.LayoutParams(dpToPx(context, 220f), dpToPx(context, 120f))
                }
                addView(imageView)
            }

            val titleText = TextView(context).apply {
                text = btName
                textSize = 16f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                typeface = Typeface.DEFAULT_BOLD
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dpToPx(context, 16f) }
            }
            addView(titleText)

            // The row is 40dp tall and spans the card's inner width of 260-20-20 = 220dp. Its two
            // 100dp buttons leave 20dp for the Space between them.
            val buttonLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 40f)
                ).apply { topMargin = dpToPx(context, 16f) }

                // Child 0 is the cancel button. Its insets are zeroed so the 40dp height is the
                // visible height, and its icon and stroke are cleared.
                addView(MaterialButton(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dpToPx(context, 100f), dpToPx(context, 40f))
                    insetTop = 0; insetBottom = 0; text = context.getString(R.string.common_cancel)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(ContextCompat.getColor(context, R.color.primary))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.light_pink))
                    icon = null; strokeColor = null; strokeWidth = 0; cornerRadius = dpToPx(context, 10f)
                })

                // This weight-1 Space is child 1. It takes the leftover width and pushes the
                // buttons to the row's two ends.
                addView(Space(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
                })

                // Child 2 is the add button, with the cancel button's text and background colours
                // swapped.
                addView(MaterialButton(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dpToPx(context, 100f), dpToPx(context, 40f))
                    insetTop = 0; insetBottom = 0; text = context.getString(R.string.common_add)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
                    icon = null; strokeColor = null; strokeWidth = 0; cornerRadius = dpToPx(context, 10f)
                })
            }
            addView(buttonLayout)
        }
    }

    // 按钮行是最后一个子 View：第 0 个是取消，第 2 个是添加（中间是 Space）
    private fun extractButtons(contentView: LinearLayout): Pair<Button, Button> {
        // The casts assume exactly the layout createContentView builds; changing the order or type
        // of these children makes them throw ClassCastException.
        val buttonLayout = contentView.getChildAt(contentView.childCount - 1) as LinearLayout
        val cancelButton = buttonLayout.getChildAt(0) as Button
        val addButton = buttonLayout.getChildAt(2) as Button
        return cancelButton to addButton
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 2.625 is 52.5,
        // plus 0.5 gives 53.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    // 非 "#" 开头或解析失败时返回黑色
    private fun String.toColorInt(): Int {
        // Black is the default and is replaced only when parsing succeeds; any exception from
        // parsing is caught and ignored.
        var color = Color.BLACK
        try {
            if (startsWith("#")) {
                color = Color.parseColor(this)
            }
        } catch (e: Exception) {
        }
        return color
    }
}
