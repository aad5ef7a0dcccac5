/*
 * Tests the signed-in area: the three-tab main screen, the Me page, and its screens for personal
 * info, password reset, account deletion and the about page. Each test starts from cleanStart,
 * drives an activity built by Robolectric and checks the stub backend and SessionManager
 * afterwards. Sign-out paths share one check: the next activity is SignInActivity with the task
 * cleared, and the session holds no user.
 */
package com.quamelin.quamelin.accounts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.common.WebViewActivity
import com.quamelin.quamelin.activity.main.MainTabBarActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.activity.me.AboutUsActivity
import com.quamelin.quamelin.activity.me.DeleteMyAccountActivity
import com.quamelin.quamelin.activity.me.MeResetPasswordActivity
import com.quamelin.quamelin.activity.me.PersonalInfoActivity
import com.quamelin.quamelin.fragment.VideosFragment
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.stubs.StubBackend
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

private const val PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

@RunWith(RobolectricTestRunner::class)
class MeAreaTest {
    @Before fun setUp() = cleanStart()

    /**
     * CLEAR_TASK must be set so the user cannot go back to a signed-in screen.
     */
    private fun Activity.assertSignedOutToSignIn() {
        val intent = started()
        assertEquals(SignInActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(SessionManager.user)
    }

    private fun tabs(): MainTabBarActivity {
        val a = buildActivity(MainTabBarActivity::class.java).setup().get()
        // Idling lets the pager and tab setup posted to the main looper finish before the views
        // are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return a
    }

    @Test fun tabsShowThreePagesAndATapSwitchesAndPosts() {
        signedIn()
        val events = mutableListOf<Any>()
        // An Unconfined collector runs as soon as an event is emitted, so the list is filled
        // before the assertions read it. The job is cancelled once the events it needs have
        // arrived.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { EventManager.events.collect { events += it } }
        val a = tabs()
        val tabLayout = a.findViewById<TabLayout>(R.id.tab_Layout)
        fun title(i: Int) = tabLayout.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.title_text_view)
        val titles = listOf(R.string.mainTabBar_home, R.string.mainTabBar_videos, R.string.mainTabBar_me)
        assertEquals(titles.map { a.getString(it) }, (0..2).map { title(it).text.toString() })
        assertTrue(a.fragments[1] is VideosFragment)
        tabLayout.getTabAt(2)!!.customView!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        job.cancel()
        assertEquals(2, a.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(AppEvent.MainTabBarSelectionChanged(2), events.last())
        assertEquals(a.getColor(R.color.tab_title_selected), title(2).currentTextColor)
        assertEquals(a.getColor(R.color.tab_title_normal), title(0).currentTextColor)
    }

    @Test fun meShowsFreshNameOpensItsScreensAndSignsOutAfterAsking() {
        // The local session holds the stale name "Old" while the stub holds "Server Name". Opening
        // the Me tab has to fetch the server copy and also update the session.
        SessionManager.login(StubBackend.signIn(EMAIL, "Server Name").copy(name = "Old"))
        val a = tabs()
        a.findViewById<TabLayout>(R.id.tab_Layout).getTabAt(2)!!.customView!!.performClick()
        StubBackend.waitFor { a.findViewById<TextView>(R.id.nickname_text_view).text == "Server Name" }
        assertEquals("Server Name", SessionManager.user!!.name)
        val rows = mapOf(
            R.id.personal_info_layout to PersonalInfoActivity::class.java,
            R.id.reset_password_layout to MeResetPasswordActivity::class.java,
            R.id.about_us_layout to AboutUsActivity::class.java,
        )
        for ((id, screen) in rows) {
            a.tap(id)
            assertEquals(screen.name, a.started().component!!.className)
        }
        a.tap(R.id.sign_out_layout)
        // The first tap only shows a confirmation, so the user is still signed in until the alert
        // is answered.
        assertNotNull(SessionManager.user)
        answerAlert()
        a.assertSignedOutToSignIn()
    }

    /**
     * Native graphics mode lets the real bitmap code decode the picked PNG and re-encode it.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun personalInfoUploadsJpegAvatarAndSavesAfterAsking() {
        signedIn("Old")
        val a = buildActivity(PersonalInfoActivity::class.java).setup().get()
        assertEquals(EMAIL, a.findViewById<TextView>(R.id.email_text_view).text.toString())
        assertEquals("Old", a.findViewById<TextView>(R.id.nickname_edit_text).text.toString())
        a.tap(R.id.to_delete_my_account)
        assertEquals(DeleteMyAccountActivity::class.java.name, a.started().component!!.className)

        val picked = File(a.cacheDir, "picked.png")
        picked.writeBytes(android.util.Base64.decode(PNG_1X1, 0))
        a.tap(R.id.avatar_layout)
        // The avatar tap launches a picker for a result; the test answers it directly with a file
        // Uri.
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        StubBackend.waitFor { a.avatarUrl?.startsWith(StubBackend.url("files/upload/")) == true }
        val uploaded = URL(a.avatarUrl).readBytes()
        // The first two bytes FF D8 begin every JPEG file, so the uploaded image was converted
        // from the PNG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), uploaded.take(2))

        a.type(R.id.nickname_edit_text, "New")
        a.tap(R.id.save_layout)
        // Two alerts come one after the other: the confirmation, then the one shown after the
        // save.
        answerAlert()
        answerAlert()
        assertEquals("New", StubBackend.user(EMAIL)!!.name)
        assertEquals(a.avatarUrl, SessionManager.user!!.avatar)
        assertEquals("New", SessionManager.user!!.name)
        assertTrue(a.isFinishing)
    }

    @Test fun meResetPasswordSignsOutOnSuccess() {
        signedIn()
        val a = buildActivity(MeResetPasswordActivity::class.java).setup().get()
        a.type(R.id.verification_code_edit_text, a.sendCode())
        // Longer than one block of the 1024-bit key takes: it can't be encrypted, so nothing is sent.
        val long = "p".repeat(120)
        a.type(R.id.password_edit_text, long)
        a.type(R.id.confirm_password_edit_text, long)
        a.tap(R.id.reset_password_layout)
        a.type(R.id.password_edit_text, "new1")
        a.type(R.id.confirm_password_edit_text, "new1")
        a.tap(R.id.reset_password_layout)
        answerAlert()
        a.assertSignedOutToSignIn()
        // Only one request reached the server, so the tap with the over-long password sent
        // nothing.
        assertEquals(1, StubBackend.requestCount("/api/user/resetPassword"))
    }

    @Test fun deleteAccountAsksThenDeletesAndSignsOut() {
        signedIn()
        val a = buildActivity(DeleteMyAccountActivity::class.java).setup().get()
        a.type(R.id.verification_code_edit_text, a.sendCode())
        a.tap(R.id.delete_layout)
        // Before the confirmation is answered, no delete request has gone out.
        assertEquals(0, StubBackend.requestCount("/api/user/deleteAccount"))
        answerAlert()
        answerAlert()
        a.assertSignedOutToSignIn()
        assertNull(StubBackend.user(EMAIL))
    }

    @Test fun aboutUsShowsVersionAndOpensTheAgreementInAWebView() {
        val a = buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("Version 1.0.2", a.findViewById<TextView>(R.id.version_text_view).text.toString())
        a.tap(R.id.user_agreement_layout)
        val intent = a.started()
        // The intent the about page started is used to build the web screen itself, so its title
        // and URL extras are checked as the WebView receives them.
        val web = buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(a.getString(R.string.aboutUs_userAgreement), web.findViewById<TextView>(R.id.toolbar_title_text_view).text.toString())
        assertEquals(intent.getStringExtra("extra_url"), shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        a.tap(R.id.privacy_policy_layout)
        assertEquals(a.getString(R.string.aboutUs_privacyPolicy), a.started().getStringExtra("extra_title"))
    }
}
