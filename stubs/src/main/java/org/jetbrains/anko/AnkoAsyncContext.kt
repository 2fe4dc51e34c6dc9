// Stand-in for Anko commons (org.jetbrains.anko, not served by any registry here): the receiver of a
// doAsync block, holding its caller weakly so that uiThread skips a caller that is gone.
package org.jetbrains.anko

import java.lang.ref.WeakReference

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)
