/*
 * Provides helpers for the Robolectric account tests. They reset the stub backend and the session,
 * sign a user in, type into and tap views, and read the latest toast. They also wait for the next
 * started activity, confirm an alert, and send a verification code. The waiting helpers poll
 * through StubBackend.waitFor, so they block until the background work has produced its result.
 */
package com.quamelin.quamelin.accounts

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.model.UserModel
import com.quamelin.stubs.StubBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

// Shared steps of the accounts tests: a clean stub and session, typing, taps, toasts and alerts.
const val EMAIL = "me@example.com"

/**
 * Call this before each test: start the stub, clear its data, bind the session to the test
 * application, then drop any user left from an earlier test.
 */
fun cleanStart() {
    StubBackend.start()
    StubBackend.reset()
    SessionManager.init(RuntimeEnvironment.getApplication())
    SessionManager.logout()
}

/**
 * Registers the user with the stub and also stores it as the local session, so screens start out
 * signed in.
 */
fun signedIn(name: String = "Tester"): UserModel = StubBackend.signIn(EMAIL, name).also { SessionManager.login(it) }

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Waits for the next activity this one starts and returns its intent. */
fun Activity.started(): Intent {
    // The test waits with peek, which leaves the intent in place; the next line then takes the
    // intent off the queue, so a later call sees the activity started after this one.
    StubBackend.waitFor { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** Waits for a showing alert and taps its positive button. */
fun answerAlert(): AlertDialog {
    StubBackend.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Idling the main looper runs the work posted by the click before the caller checks the
    // result.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    return dialog
}

/** Sends a verification code from the screen and waits for the 60-second countdown to start. */
fun Activity.sendCode(email: String = EMAIL): String {
    type(com.quamelin.quamelin.R.id.email_edit_text, email)
    tap(com.quamelin.quamelin.R.id.send_verification_code_button)
    val button = findViewById<TextView>(com.quamelin.quamelin.R.id.send_verification_code_button)
    // The countdown label ends in "s", so this waits until the code request has succeeded and the
    // timer is running.
    StubBackend.waitFor { button.text.endsWith("s") }
    check(!button.isEnabled)
    // The !! fails the test if the stub recorded no code for this email.
    return StubBackend.codeFor(email)!!
}
