/*
 * Fingerprints the app's own signing certificates by SHA-1 hashing each one, Base64 encoding it
 * and joining the results with colons. An empty string is returned if the package or the algorithm
 * is not found.
 */
package app.signing

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {
    @JvmStatic
    fun getSignatureHash(ctx: Context): String {
        try {
            val pInfo = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(),
                PackageManager.GET_SIGNATURES
            )
            val signatures = pInfo.signatures
            val sb = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            for (signature in signatures) {
                // digest() resets the MessageDigest, so each signature is hashed on its own.
                digest.update(signature.toByteArray())
                // Base64.DEFAULT ends each part with a newline before its colon.
                sb.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                sb.append(":")
            }
            // Drops the trailing colon; with no signatures the string stays empty.
            if (sb.length > 0) sb.setLength(sb.length - 1)
            return sb.toString()
        } catch (ignored: PackageManager.NameNotFoundException) {
        } catch (ignored: NoSuchAlgorithmException) {
        }
        return ""
    }
}
