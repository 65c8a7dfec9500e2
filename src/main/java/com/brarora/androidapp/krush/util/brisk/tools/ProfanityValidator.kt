package com.brarora.androidapp.krush.util.brisk.tools

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import java.io.ByteArrayOutputStream
import java.io.IOException

class ProfanityValidator {

  fun containsProfanity(input: String): Boolean {
    val formatted = input.lowercase()

    for (curseWord in profanityList) {
      // Empty lines of the word list would match any input
      if (curseWord.isBlank())
        continue
      // Words over five characters match anywhere. Shorter ones need a trailing space or the end
      // of the input after them.
      if (curseWord.length > 5) {
        if (formatted.contains(curseWord))
          return true
      } else if ("$formatted ".contains(curseWord + " "))
        return true
    }

    return false
  }

  companion object {
    private val profanityList by lazy {
      val ins = BaseApplication.appContext.resources.openRawResource(R.raw.profanity)
      var bytes: Int
      val byteArrayOutputStream = ByteArrayOutputStream()
      val buffer = ByteArray(1024)
      try {
        while (true) {
          bytes = ins.read(buffer)
          if (bytes == -1) {
            break
          }
          byteArrayOutputStream.write(buffer, 0, bytes)
        }
        byteArrayOutputStream.close()
        ins.close()
      } catch (e: IOException) {
        // Keep whatever was read so far
      }
      // Both sides are lowercased, so matching ignores case. A CRLF file would leave a carriage
      // return on each word.
      byteArrayOutputStream.toString().split("\n").map { it.lowercase() }
    }
  }
}
