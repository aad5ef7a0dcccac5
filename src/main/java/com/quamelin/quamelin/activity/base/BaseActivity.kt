/*
 * Gives the app's activities a common base. It draws edge to edge and offers helpers that turn
 * system-bar insets into padding. It also adds a toolbar with at most one action item, hides the
 * keyboard on outside taps, and provides a loading HUD, dialogs and a Bluetooth permission
 * request. Every view tree passed to setContentView, and every fragment view once created, has its
 * SwitchCompat widgets restyled. setupToolbar stores the action's text, icon and callback in
 * fields and invalidates the menu; onCreateOptionsMenu builds the item from them and
 * onOptionsItemSelected routes its click.
 */
package com.quamelin.quamelin.activity.base

import android.Manifest
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quamelin.quamelin.R
import com.quamelin.quamelin.view.MaterialProgressHUD

open class BaseActivity : AppCompatActivity() {

    /**
     * Read from the package manager on first access. A null version name becomes an empty string.
     */
    val appVersionName: String by lazy {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName ?: ""
    }

    val appVersionCode: Long by lazy {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).longVersionCode
    }

    private var toolbar: Toolbar? = null

    /**
     * Action item state set by setupToolbar and read each time the options menu is built.
     */
    private var toolbarActionText: String? = null

    @DrawableRes
    private var toolbarActionIconRes: Int? = null

    private var toolbarActionClick: (() -> Unit)? = null

    private val loadingHUD = MaterialProgressHUD()

    /**
     * Registered recursively in onCreate, so the views of nested child fragments are styled too.
     */
    private val switchCompatFragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            applySwitchCompatStyle(v)
        }
    }

    // 權限申請回調
    private val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val scanGranted = permissions[Manifest.permission.BLUETOOTH_SCAN] == true
        // Both permissions must be granted for a true result. A key missing from the result map
        // counts as denied.
        val connectGranted = permissions[Manifest.permission.BLUETOOTH_CONNECT] == true
        onBluetoothPermissionResult(scanGranted && connectGranted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content draws behind the status and navigation bars, which is why applyTopInsets and
        // applyBottomInsets pad views back out of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(switchCompatFragmentCallback, true)

        // Back at the task root sends the whole task to the background instead of destroying the
        // activity. Otherwise the activity finishes. The toolbar's back button goes through this
        // same callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isTaskRoot) {
                    moveTaskToBack(true)
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Walks the view tree depth-first. Each SwitchCompat gets its own mutated copy of the thumb
     * and track drawables, so a state change on one switch does not alter the drawables of others.
     */
    private fun applySwitchCompatStyle(root: View?) {
        root ?: return
        if (root is SwitchCompat) {
            root.thumbDrawable = getDrawable(R.drawable.switch_thumb_inset)?.mutate()
            root.trackDrawable = getDrawable(R.drawable.switch_track_inset)?.mutate()
        } else if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) {
                applySwitchCompatStyle(root.getChildAt(i))
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<View>(android.R.id.content)?.let { applySwitchCompatStyle(it) }
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        view?.let { applySwitchCompatStyle(it) }
    }

    override fun setContentView(view: View?, params: android.view.ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        view?.let { applySwitchCompatStyle(it) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A tap that starts outside the focused text view's on-screen bounds clears focus and
        // hides the keyboard. The event is still dispatched, so the tapped view handles it
        // normally.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (currentFocus is TextView) {
                val rect = Rect()
                currentFocus.getGlobalVisibleRect(rect)
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    currentFocus.clearFocus()
                    hideKeyboard()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyboard() {
        // Posted so hiding runs after the current touch dispatch and focus change complete.
        window.decorView.post {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }

    /**
     * Pads the view below the status bar on each insets pass. With overlay true, the padding is
     * the bar height on top and zero on every other side. Otherwise the bar height is added to the
     * original top padding, for example 16 px + 24 px = 40 px, and the current side and bottom
     * padding are kept.
     */
    fun applyTopInsets(targetView: View, overlay: Boolean = true) {
        // Read once, so that each insets pass adds the bar height to the view's own padding.
        val originalTop = targetView.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(targetView) { v, insets ->
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            var top = statusInsets.top
            var left = 0
            var right = 0
            var bottom = 0
            if (!overlay) {
                left = targetView.paddingLeft
                top = originalTop + statusInsets.top
                right = targetView.paddingRight
                bottom = targetView.paddingBottom
            }
            v.setPadding(left, top, right, bottom)
            insets
        }
    }

    /**
     * Pads the view above the navigation bar. With overlay true, only a bottom padding equal to
     * the bar height remains. Otherwise the bar height is added to the original bottom padding,
     * for example 8 px + 48 px = 56 px, and the other paddings are kept.
     */
    protected fun applyBottomInsets(targetView: View, overlay: Boolean = false) {
        // Read once, as in applyTopInsets.
        val originalBottom = targetView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(targetView) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            if (overlay) {
                v.setPadding(0, 0, 0, navInsets.bottom)
            } else {
                val bottom = originalBottom + navInsets.bottom
                v.setPadding(targetView.paddingLeft, targetView.paddingTop, targetView.paddingRight, bottom)
            }
            insets
        }
    }

    /**
     * Makes the toolbar the support action bar, hides its title and uses a chevron as the up icon.
     * It then stores the action settings and invalidates the menu so the action item is rebuilt
     * from them.
     */
    fun setupToolbar(
        toolbar: Toolbar,
        showBackButton: Boolean = true,
        actionText: String? = null,
        @DrawableRes actionIconRes: Int? = null,
        onActionClick: (() -> Unit)? = null
    ) {
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(showBackButton)
            it.setHomeAsUpIndicator(R.mipmap.icon_chevron_left)
            it.setDisplayShowTitleEnabled(false)
        }
        if (showBackButton) {
            // Routed through the back dispatcher, so it follows the same task-root rule as system
            // back.
            toolbar.setNavigationOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
        }
        toolbarActionText = actionText
        toolbarActionIconRes = actionIconRes
        toolbarActionClick = onActionClick
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cleared first, so each rebuild starts empty and holds at most one action item.
        menu.clear()
        val hasIcon = toolbarActionIconRes != null
        val hasText = !toolbarActionText.isNullOrBlank()
        if (hasText || hasIcon) {
            // Text or an icon without a click handler shows no item.
            if (toolbarActionClick == null) {
                return true
            }
            val actionItem = menu.add(Menu.NONE, R.id.base_action_button, Menu.NONE, "")
            // The icon wins: when both are set, only the icon appears.
            if (hasIcon) {
                actionItem.setIcon(toolbarActionIconRes!!)
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            } else {
                val actionText = toolbarActionText!!
                // White text at 16 sp, converted to pixels with the display's font scaling. At
                // density 2.0 and font scale 1.0 this gives 32 px.
                val titleWithSize = SpannableString(actionText).apply {
                    val foreground = ForegroundColorSpan(ContextCompat.getColor(this@BaseActivity, R.color.white))
                    setSpan(foreground, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val sizePx = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                    val absoluteSize = AbsoluteSizeSpan(sizePx)
                    setSpan(absoluteSize, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                actionItem.title = titleWithSize
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.base_action_button) {
            toolbarActionClick?.invoke()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Centers short content by sizing the spacer above it to half the leftover screen height. For
     * example, a 2000 px screen with 1200 px of content gives a 400 px spacer. Taller content
     * leaves the spacer unchanged. The work is posted so the content has already been measured.
     */
    protected fun contentViewCenterInScrollView(contentView: View, topSpace: Space, scrollView: ScrollView) {
        scrollView.post {
            val screenHeight = resources.displayMetrics.heightPixels
            val contentHeight = contentView.height
            if (contentHeight < screenHeight) {
                val topSpaceHeight = (screenHeight - contentHeight) / 2
                topSpace.layoutParams.height = topSpaceHeight
                topSpace.requestLayout()
            }
        }
    }

    /**
     * Prefers the display name the content provider reports. For other schemes, or when there is
     * no row or the name is null, it falls back to the last path segment, so /docs/a.pdf gives
     * a.pdf. Returns null when nothing is found and the URI has no path.
     */
    protected fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // Throws if the provider's row lacks the display-name column.
                    val index = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    result = it.getString(index)
                }
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = result?.substring(cut + 1)
            }
        }
        return result
    }

    fun showLoading() {
        loadingHUD.show(this)
    }

    fun hideLoading() {
        loadingHUD.hide()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showAlert(
        title: String,
        message: String?,
        okText: String = getString(R.string.common_ok),
        completion: (() -> Unit)? = null
    ) {
        // Posted to the UI thread so background callbacks may call it. Skipped once the activity
        // is finishing or destroyed, so no dialog is attached to a window that is going away.
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            // Not cancelable, so the dialog closes only through OK, which always runs completion.
            AlertDialog.Builder(this@BaseActivity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText) { _, _ ->
                    completion?.invoke()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * 顯示確認 Alert（OK / Cancel）
     */
    fun showConfirm(
        title: String,
        message: String?,
        confirmText: String = getString(R.string.common_confirm),
        cancelText: String = getString(R.string.common_cancel),
        confirmed: () -> Unit,
        canceled: (() -> Unit)? = null
    ) {
        // Unlike showAlert, this dialog is cancelable; if it is cancelled, neither callback runs.
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            AlertDialog.Builder(this@BaseActivity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText) { _, _ ->
                    confirmed()
                }
                .setNegativeButton(cancelText) { _, _ ->
                    canceled?.invoke()
                }
                .setCancelable(true)
                .show()
        }
    }

    /**
     * 申請藍牙權限（SCAN 和 CONNECT）
     */
    fun requestBluetoothPermissions() {
        // The answer arrives in the launcher callback, which passes one combined result to
        // onBluetoothPermissionResult.
        bluetoothPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        )
    }

    /**
     * 子類實現此方法處理藍牙權限結果
     * @param granted true = 授權成功，false = 被拒絕
     */
    open fun onBluetoothPermissionResult(granted: Boolean) {
        // 子類重寫
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the HUD during teardown so it does not outlive the activity.
        loadingHUD.hide()
    }

}
