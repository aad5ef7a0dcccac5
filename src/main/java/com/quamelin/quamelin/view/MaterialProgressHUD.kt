/*
 * Shows a blocking loading overlay inside a translucent Dialog: a full-screen dim layer plus a
 * centered 120 dp rounded box with an indeterminate circular spinner. Each instance tracks at most
 * one dialog in currentDialog. show calls hide first, so a new HUD replaces the previous one. hide
 * fades the dim layer out and dismisses the dialog when the fade ends, reaching that layer by
 * child index through the dialog's content view.
 */
package com.quamelin.quamelin.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

import com.google.android.material.progressindicator.CircularProgressIndicator

class MaterialProgressHUD {

    /**
     * Set only when dialog.show() succeeds. It is cleared when hide finds the dialog already
     * closed or finishes dismissing it.
     */
    private var currentDialog: Dialog? = null

    /**
     * 显示 Progress HUD
     * @param context Activity（必须是当前界面）
     */
    fun show(context: Activity) {
        // 先隐藏已显示的 HUD
        hide()

        // This check comes after hide, so on a finishing activity the previous HUD still begins
        // hiding, but no new one appears.
        if (context.isFinishing || context.isDestroyed) return

        // --- 构建 Container ---
        val container = FrameLayout(context).apply {
            // 背景色：黑色，透明度 0.4f (约 66)
            setBackgroundColor(Color.parseColor("#66000000"))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // --- 构建进度指示器 ---
        val indicator = CircularProgressIndicator(context).apply {
            indicatorSize = dpToPx(context, 48f)
            trackThickness = dpToPx(context, 4f)
            setIndicatorColor(Color.parseColor("#80000000"))
            isIndeterminate = true
        }

        // --- 构建中心的容器 ---
        val hudContainer = FrameLayout(context)
        // Side length of the box. The 48 dp spinner centered inside it leaves 36 dp on each side.
        val containerSize = dpToPx(context, 120f)
        
        // 将进度指示器添加到容器中
        hudContainer.addView(
            indicator,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        
        hudContainer.layoutParams = FrameLayout.LayoutParams(containerSize, containerSize).apply {
            gravity = Gravity.CENTER
        }

        hudContainer.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(context, 12f).toFloat()
            setColor(Color.parseColor("#CCFFFFFF")) // Light blur effect surrogate
        }

        // Build Layout
        val rootLayout = FrameLayout(context).apply {
            // The dim layer must stay child 0 of rootLayout, because hide fetches it with
            // getChildAt(0).
            addView(container)
            addView(hudContainer)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(rootLayout)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Neither the back key nor an outside touch closes the HUD; only hide does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Enter Animation
        val dimAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
            fillAfter = true
        }
        // Only the dim layer gets an enter fade, and the box appears at once. The animation is set
        // before show and plays once the view is attached and drawn.
        container.startAnimation(dimAnimation)

        try {
            dialog.show()
            // If show throws, currentDialog keeps whatever hide left there, and the error is only
            // printed.
            currentDialog = dialog
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐藏 Progress HUD
     */
    fun hide() {
        // Returns at once when no dialog is tracked, so extra hide calls do nothing.
        val dialog = currentDialog ?: return
        // A dialog already closed elsewhere only has its reference dropped.
        if (!dialog.isShowing) {
            currentDialog = null
            return
        }

        // 从 content view 中获取容器
        val contentView = dialog.findViewById<FrameLayout>(android.R.id.content)
        val rootLayout = contentView?.getChildAt(0) as? FrameLayout
        val container = rootLayout?.getChildAt(0) as? FrameLayout

        // If the view tree does not have the expected shape, the dialog is dismissed at once with
        // no animation.
        if (container == null) {
            dialog.dismiss()
            currentDialog = null
            return
        }

        // 执行退出动画
        val exitAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 150
            // Only the dim layer fades out; the white box stays fully visible until the dismiss in
            // onAnimationEnd. fillAfter keeps the dim layer transparent until then.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 动画期间可能已显示新的 HUD，只清除本次隐藏的对话框
                    if (currentDialog === dialog) {
                        currentDialog = null
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        container.startAnimation(exitAnimation)
    }

    /**
     * 将 dp 转换为 px
     */
    private fun dpToPx(context: Activity, dp: Float): Int {
        // Rounds to the nearest pixel. For example, 12 dp at density 1.5 is 18.0 + 0.5, which
        // truncates to 18 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
