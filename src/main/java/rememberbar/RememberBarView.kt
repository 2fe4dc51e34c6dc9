package rememberbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.RememberBarBinding
import com.veldenex.core.db.documents.inlined.remember.Remember

/**
 * The remember bar: the steps of a remember plan and a line on how far along it is. bgk is the
 * bar's background.
 */
class RememberBarView(context: Context) : FrameLayout(context) {
    private val binding = RememberBarBinding.inflate(LayoutInflater.from(context), this, true)

    var bgk: Drawable?
        get() = background
        set(value) {
            background = value
        }

    var remember: Remember? = null
        set(value) {
            field = value
            binding.rememberBarItems.remember = value
            binding.rememberBarStatus.text = value?.getMessage(context) ?: ""
        }
}
