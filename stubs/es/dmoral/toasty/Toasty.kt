// Stand-in for Toasty (es.dmoral.toasty.Toasty): the success toast HeaderView shows, as a plain Android toast.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object Toasty {
    /** The caller shows the toast itself. */
    @JvmStatic
    fun success(context: Context, @StringRes message: Int): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
