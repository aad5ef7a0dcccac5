/*
 * Encrypts text or bytes with an RSA public key that is parsed once, when the object is first
 * used, from the PEM string AppConfig returns. encryptToBase64 UTF-8 encodes the text, encrypts it
 * and returns the ciphertext as single-line Base64.
 */
package com.quamelin.quamelin.security

import android.util.Base64
import com.quamelin.quamelin.config.AppConfig
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaEncryptor {
    /**
     * If the PEM cannot be parsed, the first use of the object fails with this
     * IllegalStateException.
     */
    private val publicKey: PublicKey = try {
        loadPublicKey(AppConfig.getPublicKeyPem())
    } catch (e: Exception) {
        throw IllegalStateException("Failed to load hardcoded RSA public key", e)
    }

    fun encryptToBase64(plainText: String): String {
        return Base64.encodeToString(
            encrypt(plainText.toByteArray(Charsets.UTF_8)),
            Base64.NO_WRAP
        )
    }

    fun encrypt(plainData: ByteArray): ByteArray {
        // A new Cipher is made on each call because Cipher instances keep state and are not
        // thread-safe. PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, and
        // doFinal throws on longer data.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher.doFinal(plainData)
    }

    private fun loadPublicKey(pemString: String): PublicKey {
        // Removing the PEM armour lines and all whitespace leaves the bare Base64 body of an X.509
        // SubjectPublicKeyInfo.
        val normalized = pemString
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")

        val decoded = Base64.decode(normalized, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(decoded)
        return KeyFactory.getInstance("RSA").generatePublic(keySpec)
    }
}
