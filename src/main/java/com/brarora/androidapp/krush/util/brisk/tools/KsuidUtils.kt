package com.brarora.androidapp.krush.util.brisk.tools

import java.math.BigInteger
import java.security.SecureRandom

/** KSUID epoch (2014-05-13T16:53:20Z) in seconds, so the 4-byte timestamp lasts about a century. */
private const val KSUID_EPOCH_SECONDS = 1_400_000_000L
private const val BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
private val random = SecureRandom()

/**
 * A new KSUID: 4 bytes of seconds since the KSUID epoch and 16 random bytes, written as 27
 * base62 characters. The alphabet is in ASCII order and the number is zero-padded, so ids sort as
 * strings in creation order (to the second), which keys such as goal extensions rely on.
 */
fun getKsuid(): String {
    val bytes = ByteArray(20)
    random.nextBytes(bytes)
    val seconds = System.currentTimeMillis() / 1000 - KSUID_EPOCH_SECONDS
    for (i in 0 until 4) bytes[i] = (seconds shr (24 - 8 * i)).toByte()
    var number = BigInteger(1, bytes)
    val base = BigInteger.valueOf(62)
    val chars = CharArray(27) { '0' }
    var index = 26
    while (number.signum() > 0) {
        val (quotient, remainder) = number.divideAndRemainder(base)
        chars[index--] = BASE62[remainder.toInt()]
        number = quotient
    }
    return String(chars)
}
