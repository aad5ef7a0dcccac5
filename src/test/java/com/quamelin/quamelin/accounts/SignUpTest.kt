/*
 * Tests sign-up and the signed-out password reset. Each form is submitted while fields are still
 * empty, to check that each field's message appears in order. A real code is then sent through
 * sendCode, and the tests check the stub's data or request count after the final alert.
 */
package com.quamelin.quamelin.accounts

import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.main.ResetPasswordActivity
import com.quamelin.quamelin.activity.main.SignUpActivity
import com.quamelin.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before fun setUp() = cleanStart()

    @Test fun signUpChecksEachFieldInOrderThenRegisters() {
        val a = buildActivity(SignUpActivity::class.java).setup().get()
        // Sending a code with no email is refused before any field is checked on submit.
        a.tap(R.id.send_verification_code_button)
        assertEquals(a.getString(R.string.signUp_emailRequired), toast())
        val steps = listOf(
            Triple(R.id.nickname_edit_text, "Nick", R.string.signUp_nicknameRequired),
            Triple(R.id.email_edit_text, EMAIL, R.string.signUp_emailRequired),
            Triple(R.id.verification_code_edit_text, "0", R.string.signUp_verificationCodeRequired),
            Triple(R.id.password_edit_text, "pw1", R.string.signUp_passwordRequired),
            Triple(R.id.confirm_password_edit_text, "pw2", R.string.signUp_confirmPasswordRequired),
        )
        // Each tap must report the first empty field, which the loop then fills. With all five
        // filled, the next tap reaches the password comparison.
        for ((id, value, message) in steps) {
            a.tap(R.id.sign_up_button)
            assertEquals(a.getString(message), toast())
            a.type(id, value)
        }
        a.tap(R.id.sign_up_button)
        assertEquals(a.getString(R.string.signUp_passwordsDoNotMatch), toast())

        // The placeholder code "0" is replaced by the code the stub actually issued, and the
        // confirmation is set to match.
        a.type(R.id.verification_code_edit_text, a.sendCode())
        a.type(R.id.confirm_password_edit_text, "pw1")
        a.tap(R.id.sign_up_button)
        answerAlert()
        assertTrue(a.isFinishing)
        assertEquals("Nick", StubBackend.user(EMAIL)!!.name)
    }

    @Test fun resetPasswordSendsCodeThenResets() {
        StubBackend.signIn(EMAIL)
        val a = buildActivity(ResetPasswordActivity::class.java).setup().get()
        // Even a reset submission with nothing filled in reports the missing email first.
        a.tap(R.id.reset_password_button)
        assertEquals(a.getString(R.string.signUp_emailRequired), toast())
        a.type(R.id.verification_code_edit_text, a.sendCode())
        a.type(R.id.password_edit_text, "new1")
        a.type(R.id.confirm_password_edit_text, "new2")
        a.tap(R.id.reset_password_button)
        assertEquals(a.getString(R.string.signUp_passwordsDoNotMatch), toast())
        a.type(R.id.confirm_password_edit_text, "new1")
        a.tap(R.id.reset_password_button)
        answerAlert()
        assertTrue(a.isFinishing)
        // The mismatched attempt sent no request; only the final submission reached the server.
        assertEquals(1, StubBackend.requestCount("/api/user/resetPassword"))
    }
}
