/* Stand-in for the Anko library, which no registry serves: Context.startActivity<T>(pairs),
   written from the app's Kotlin calls. */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(this, T::class.java, params)
}
