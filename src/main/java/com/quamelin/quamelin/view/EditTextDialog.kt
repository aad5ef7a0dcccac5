/*
 * Shows a modal text-entry dialog built entirely in code. A translucent full-screen Dialog holds a
 * dim layer and a centered 260×150 dp card with an EditText and cancel and add buttons. show
 * builds the views through createContentView, then finds the input and the buttons again by child
 * index, so createContentView's child order is a contract with show and extractButtons. A closing
 * flag shared by the click listeners lets only the first tap run a callback and start the exit
 * animation, and the end of that animation dismisses the dialog.
 */
package com.quamelin.quamelin.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.quamelin.quamelin.R

/**
 * Holds no state of its own; each call to show builds a new Dialog and view tree.
 */
object EditTextDialog {

    /**
     * 显示一个自定义的编辑文本对话框。
     *
     * @param activity 当前从哪个 Activity 弹出
     * @param text 初始文本
     * @param hint 输入框提示 Hint
     * @param onSave 确认（添加）回调，返回用户输入的文本
     * @param onCancel 取消回调
     */
    fun show(
        activity: Activity,
        text: String,
        hint: String,
        onSave: ((String) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Showing a Dialog on a finishing or destroyed activity can fail, so the call returns at
        // once and neither callback runs.
        if (activity.isFinishing || activity.isDestroyed) return

        // The translucent no-title theme plus a transparent window background leaves the dimView
        // to draw the whole backdrop.
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Fires on a real cancel, such as the back key, and skips the closing flag and the exit
        // animation. The dismiss() at the end of the exit animation does not trigger it, so a
        // cancel tap runs onCancel only once.
        dialog.setOnCancelListener { onCancel?.invoke() }

        val dimView = FrameLayout(activity).apply {
            setBackgroundColor("#66000000".toColorInt())  // 黑色半透明背景遮罩
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val contentView = createContentView(activity, text, hint)
        // Works only because createContentView adds the EditText as child 0.
        val editText = contentView.getChildAt(0) as EditText

        // Set by the first tap that closes the dialog. It stays showing through the exit fade, and
        // a second tap then runs no callback again.
        var closing = false
        // A tap on the dim layer counts as cancel. It runs onCancel before the exit animation
        // starts.
        dimView.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onCancel?.invoke()
            startExitAnimation(dialog, dimView, contentView)
        }
        // The Pair is taken as (left, right): cancel is child 0 of the button row and save is
        // child 2.
        val (cancelButton, saveButton) = extractButtons(contentView)
        cancelButton.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            onCancel?.invoke()
            startExitAnimation(dialog, dimView, contentView)
        }
        
        saveButton.setOnClickListener {
            if (closing) return@setOnClickListener
            closing = true
            // The input is trimmed, so text of only spaces reaches onSave as an empty string;
            // nothing here blocks an empty save.
            onSave?.invoke(editText.text.toString().trim())
            startExitAnimation(dialog, dimView, contentView)
        }

        val layout = FrameLayout(activity)
        layout.addView(dimView)

        // The card has a fixed size. Its contents need 20 + 50 + 16 + 40 + 20 = 146 dp of the 150
        // dp height. At density 2.0 the card is 520×300 px.
        val layoutParams = FrameLayout.LayoutParams(
            dpToPx(260f, layout.context),
            dpToPx(150f, layout.context)
        ).apply {
            gravity = Gravity.CENTER
        }
        layout.addView(contentView, layoutParams)

        dialog.setContentView(layout)

        // If show throws, the error is only printed and the enter animation never starts.
        try {
            dialog.show()
            startEnterAnimation(dimView, contentView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dim layer fades in over 200 ms. Meanwhile the card grows from 80% to full size around
     * its center and fades in over 150 ms.
     */
    private fun startEnterAnimation(dimView: FrameLayout, contentView: LinearLayout) {
        val dimAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
            fillAfter = true
        }
        dimView.startAnimation(dimAnimation)

        val scaleAnimation = ScaleAnimation(
            0.8f, 1.0f,
            0.8f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 150
        }

        val alphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 150
            fillAfter = true
        }
        // One set runs the scale and the fade together; a second startAnimation would replace the
        // first.
        contentView.startAnimation(AnimationSet(false).apply {
            addAnimation(scaleAnimation)
            addAnimation(alphaAnimation)
            fillAfter = true
        })
    }

    /**
     * Reverses the enter animation. The card's 100 ms ends before the dim layer's 150 ms fade, and
     * only the end of that fade dismisses the dialog.
     */
    private fun startExitAnimation(dialog: Dialog, dimView: FrameLayout, contentView: LinearLayout) {
        // A dialog that is already gone, for example after a back-key cancel, gets no second
        // animation or dismiss.
        if (!dialog.isShowing) return

        val dimAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 150
            // Without fillAfter the dim layer would snap back to full opacity for a frame between
            // the end of the fade and the dismiss.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    try {
                        // Dismiss can fail if the activity's window has gone during the fade; the
                        // exception is only printed.
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        dimView.startAnimation(dimAnimation)

        val scaleAnimation = ScaleAnimation(
            1f, 0.8f,
            1f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 100
        }

        val alphaAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 100
            fillAfter = true
        }
        contentView.startAnimation(AnimationSet(false).apply {
            addAnimation(scaleAnimation)
            addAnimation(alphaAnimation)
            fillAfter = true
        })
    }

    /**
     * Builds the card as a vertical LinearLayout. Child 0 is the EditText, and the last child is a
     * row of cancel, spacer and save. show and extractButtons reach these views by position, so
     * reordering or inserting children breaks them.
     */
    private fun createContentView(context: Context, initialText: String, hint: String): LinearLayout {
        val background = ContextCompat.getDrawable(context, R.drawable.rounded_gradient_background_20)
        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            this.background = background
            setPadding(
                dpToPx(20f, context),
                dpToPx(20f, context),
                dpToPx(20f, context),
                dpToPx(20f, context)
            )
        }

        val inputBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(10f, context).toFloat()
            setColor(ContextCompat.getColor(context, R.color.white_30))
            setStroke(dpToPx(1f, context), ContextCompat.getColor(context, R.color.white_50))
        }

        val editText = EditText(context).apply {
            this.setText(initialText)
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.white))
            this.hint = hint
            setHintTextColor(ContextCompat.getColor(context, R.color.light_gray))
            setBackground(inputBackground)
            textCursorDrawable = ContextCompat.getDrawable(context, R.drawable.pink_cursor)
            // Vertical padding is zero because the height is fixed at 50 dp below.
            setPadding(
                dpToPx(8f, context),
                dpToPx(0f, context),
                dpToPx(8f, context),
                dpToPx(0f, context)
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(50f, context)
            )
        }
        contentView.addView(editText)

        val buttonRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(40f, context)
            ).apply {
                topMargin = dpToPx(16f, context)
            }
        }

        val cancelButton = MaterialButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(100f, context),
                dpToPx(40f, context)
            )
            // MaterialButton reserves top and bottom insets by default. Clearing them makes the
            // visible button fill the full 40 dp height.
            insetTop = 0
            insetBottom = 0
            text = context.getString(R.string.common_cancel)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.primary))
            setBackgroundColor(ContextCompat.getColor(context, R.color.light_pink))
            // With no icon and no stroke, each button shows only its solid background color and
            // rounded corners.
            icon = null
            strokeColor = null
            strokeWidth = 0
            cornerRadius = dpToPx(10f, context)
        }

        val saveButton = MaterialButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(100f, context),
                dpToPx(40f, context)
            )
            insetTop = 0
            insetBottom = 0
            text = context.getString(R.string.common_add)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
            icon = null
            strokeColor = null
            strokeWidth = 0
            cornerRadius = dpToPx(10f, context)
        }

        buttonRow.addView(cancelButton)
        // A zero-width spacer with weight 1 takes all the leftover row width, pushing cancel left
        // and save right. The row's inner width is 260 − 2×20 = 220 dp; minus two 100 dp buttons,
        // that leaves a 20 dp gap.
        val space = Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                0,
                1f
            )
        }
        buttonRow.addView(space)
        buttonRow.addView(saveButton)
        contentView.addView(buttonRow)

        return contentView
    }

    /**
     * Expects the layout from createContentView, with the button row last, cancel at index 0 and
     * save at index 2; index 1 is the Space. Any other structure makes a cast here throw.
     */
    private fun extractButtons(contentView: LinearLayout): Pair<Button, Button> {
        val buttonRow = contentView.getChildAt(contentView.childCount - 1) as LinearLayout
        val leftButton = buttonRow.getChildAt(0) as Button
        val rightButton = buttonRow.getChildAt(2) as Button
        return Pair(leftButton, rightButton)
    }

    private fun dpToPx(dp: Float, context: Context): Int {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 1 dp
        // at density 2.75 gives 3.25, which becomes 3 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Returns opaque black when the string has no leading '#' or Color.parseColor rejects it.
     */
    private fun String.toColorInt(): Int {
        return try {
            if (this.startsWith("#")) {
                Color.parseColor(this)
            } else {
                Color.BLACK
            }
        } catch (e: Exception) {
            Color.BLACK
        }
    }
}
