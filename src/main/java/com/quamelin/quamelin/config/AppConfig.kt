package com.quamelin.quamelin.config

object AppConfig {
    const val appId = "YOUR_APP_ID"

    /**
     * Both base URLs end without a trailing slash.
     */
    const val baseUrl = "https://app.vendor.example"

    const val remotePlayBaseUrl = "https://socket.vendor.example"

    // RSA public key
    private val publicKeyPem = "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaCJphK9WTnKAr1zOkAbZO51i6Oi7i/2siol4BZk29eVKIlJNjcUjINzhjEQGaXyWkOvXgqn2+bzhrEwLuv/KNqFkmOZumEvlyinT2ga8y354VLiyTT9lHsJz9AMQSfEJ3heFoCPKJIkK1KYf1Am+FIeWE0a/I8Po2i8a0QQmixQIDAQAB\n-----END PUBLIC KEY-----"

    // Getter to use it in other parts of the app
    fun getPublicKeyPem(): String {
        // Returned as PEM text, with the header, base64 body and footer separated by \n line
        // breaks.
        return publicKeyPem
    }

}
