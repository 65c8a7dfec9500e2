package com.brarora.androidapp.krush.util.brisk.tools

/**
 * Escapes the characters a key may not hold (. # $ [ ] /) and the escape character itself as %XX
 * (their hex code), so decodeString restores the exact input, e.g. "post/1.2" <-> "post%2F1%2E2".
 */
class FirebaseStringEncoder : FirebaseEncoder {

    override fun encodeString(s: String): String =
        s.map { if (it in ESCAPED) "%%%02X".format(it.code) else it.toString() }.joinToString("")

    override fun decodeString(s: String): String =
        ESCAPE_SEQUENCE.replace(s) { it.groupValues[1].toInt(16).toChar().toString() }

    companion object {
        private const val ESCAPED = "%.#$[]/"
        private val ESCAPE_SEQUENCE = Regex("%([0-9A-F]{2})")
    }
}
