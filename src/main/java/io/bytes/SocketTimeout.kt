package io.bytes

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/**
 * An [AsyncTimeout] that closes its socket when it times out.
 */
internal class SocketTimeout(private val socket: Socket) : AsyncTimeout() {
    /**
     * Callers always get a SocketTimeoutException; the underlying failure, if any, is kept as its
     * cause.
     */
    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    /**
     * Closing the socket makes blocked reads and writes on it fail, which ends the timed-out
     * operation.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            // Close failures are logged and swallowed.
            Logs.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // Only the known getsockname failure is logged; any other assertion is rethrown.
            if (e.isAndroidGetsocknameError) {
                Logs.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}
