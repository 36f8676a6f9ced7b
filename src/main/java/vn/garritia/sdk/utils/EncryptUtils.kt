package vn.garritia.sdk.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Cung cấp tiện ích mã hóa dữ liệu bằng RSA Public Key.
 */
object EncryptUtils {


    /**
     * @property publicKeyStr RSA Public Key dùng để mã hóa, dạng chuỗi PEM.
     */
    @Suppress("HardCodedCredentials")
    val publicKeyStr: String = """
-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjcczx1SImlm0N34pr5Zz
JyPwQloHAM5l4lUjO9Bkwq/L7FWSQ/lZh/Wo9+NA3LR2OYuvvlkJWm3KA0fQuGu+
NhXxq0tKrIkNpZqEqPaAOnq/d+mHixHpsTbYwV0gspqlFPpb4UAFBieqZ1KT/zJe
7+s2eThe/+0+pox6ud+zrxPJqMMAhEprK/ELjsGHQqCnG80WK2ejsv6g4AljDGo0
W96siGQun0+sWHrYSKFvCT3FedBKiTK3PxnOvu2QcTvaQfJLBxZYwpELQqMzMgOj
rJR7VbDuLu9191I/OAqFD4rwBRuYBYB1muSBpocG+t082W7tqAhX6DMsRgwDZXJF
jwIDAQAB
-----END PUBLIC KEY-----
""".trimIndent()

    /**
     * Chuyển đổi chuỗi khóa công khai sang đối tượng [PublicKey].
     *
     * @param publicKeyStr Chuỗi khóa công khai dạng PEM.
     * @return Đối tượng [PublicKey] để dùng cho RSA.
     */
    private fun getPublicKeyFromString(publicKeyStr: String): PublicKey {
        // Removes the PEM header, footer and all whitespace, leaving only the Base64 body of an
        // X.509 key.
        val clean = publicKeyStr
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")

        val decoded = Base64.decode(clean, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(decoded)
        // A malformed key throws here. Nothing catches it, so the exception reaches the caller of
        // encryptRSA.
        return KeyFactory.getInstance("RSA").generatePublic(keySpec)
    }

    /**
     * Mã hóa một chuỗi bằng RSA Public Key.
     *
     * @param data Chuỗi dữ liệu cần mã hóa.
     * @return Chuỗi dữ liệu đã mã hóa, được mã hóa Base64.
     */
    fun encryptRSA(data: String): String {
        // The key is parsed again on every call.
        val publicKey = getPublicKeyFromString(publicKeyStr)
        // OAEP with SHA-256 caps the input at the key size in bytes minus 66. Longer input makes
        // doFinal throw. The receiver must decrypt with matching OAEP parameters.
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Kotlin's toByteArray encodes as UTF-8.
        val encryptedBytes = cipher.doFinal(data.toByteArray())
        // NO_WRAP keeps the result on one line without line breaks.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }
}
