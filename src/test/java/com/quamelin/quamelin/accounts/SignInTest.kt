/*
 * Tests sign-in: the splash screen deciding between the main tabs and SignInActivity, field checks
 * and password encryption on the sign-in form, and window-inset padding. It also covers server
 * refusals and the handling of every 401 response. Stored sessions are set through
 * SessionManager.login, and the stub is made to refuse chosen requests to test the failure paths.
 */
package com.quamelin.quamelin.accounts

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.main.MainTabBarActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.activity.main.SplashActivity
import com.quamelin.quamelin.activity.me.PersonalInfoActivity
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun setUp() = cleanStart()

    @Test fun splashSignsInAgainWithTheStoredSession() {
        // The stored user has an encrypted password but no token, so the splash must sign in again
        // with that password to get a token.
        SessionManager.login(StubBackend.signIn(EMAIL).copy(encryptedPassword = "cipher", token = null))
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainTabBarActivity::class.java.name, splash.started().component!!.className)
        assertEquals("cipher", SessionManager.user!!.encryptedPassword)
        assertNotNull(SessionManager.user!!.token)
    }

    @Test fun splashOpensSignInWithoutSessionOrWhenSignInFails() {
        val first = buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(SignInActivity::class.java.name, first.started().component!!.className)
        SessionManager.login(StubBackend.signIn(EMAIL).copy(encryptedPassword = "cipher"))
        StubBackend.refuseNext("/api/user/login")
        val second = buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(SignInActivity::class.java.name, second.started().component!!.className)
        // One request proves the splash does not retry a refused sign-in.
        assertEquals(1, StubBackend.requestCount("/api/user/login"))
    }

    @Test fun signInChecksFieldsEncryptsThePasswordAndOpensTabs() {
        StubBackend.signIn(EMAIL)
        val a = buildActivity(SignInActivity::class.java).setup().get()
        a.tap(R.id.sign_in_button)
        assertEquals(a.getString(R.string.signIn_accountRequired), toast())
        a.type(R.id.account_edit_text, EMAIL)
        a.tap(R.id.sign_in_button)
        assertEquals(a.getString(R.string.signIn_passwordRequired), toast())
        a.type(R.id.password_edit_text, "secret")
        a.tap(R.id.sign_in_button)
        assertEquals(MainTabBarActivity::class.java.name, a.started().component!!.className)
        val user = SessionManager.user!!
        assertEquals(EMAIL, user.email)
        assertNotEquals("secret", user.encryptedPassword)
        // 128 decoded bytes is one block of a 1024-bit key, so the password was encrypted before
        // it was stored.
        assertEquals(128, android.util.Base64.decode(user.encryptedPassword, 0).size)
    }

    @Test fun repeatedInsetsPassesKeepTheBottomPadding() {
        val scroll = buildActivity(SignInActivity::class.java).setup().get().findViewById<View>(R.id.scroll_view)
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build()
        ViewCompat.dispatchApplyWindowInsets(scroll, insets)
        val once = scroll.paddingBottom
        // Applying the same insets twice must leave the padding unchanged, so the handler cannot
        // add the inset on top of padding it set earlier.
        ViewCompat.dispatchApplyWindowInsets(scroll, insets)
        assertEquals(once, scroll.paddingBottom)
    }

    @Test fun refusedSignInShowsTheServerMessage() {
        StubBackend.signIn(EMAIL)
        StubBackend.refuseNext("/api/user/login", "Wrong password")
        val a = buildActivity(SignInActivity::class.java).setup().get()
        a.type(R.id.account_edit_text, EMAIL)
        a.type(R.id.password_edit_text, "secret")
        a.tap(R.id.sign_in_button)
        // The toast shows the message the stub returned, not a fixed string.
        StubBackend.waitFor { toast() == "Wrong password" }
        assertNull(SessionManager.user)
    }

    @Test fun every401SignsOutAndOpensSignIn() {
        val stale = StubBackend.signIn(EMAIL).copy(token = "nope")
        SessionManager.login(stale)
        val a = buildActivity(PersonalInfoActivity::class.java).setup().get()
        // The loop runs twice to show that every 401 is handled, not just the first one. The stale
        // user is logged in again each time because the previous round cleared the session.
        repeat(2) {
            SessionManager.login(stale)
            a.tap(R.id.save_layout)
            answerAlert()
            assertEquals(SignInActivity::class.java.name, a.started().component!!.className)
            assertNull(SessionManager.user)
        }
    }
}
