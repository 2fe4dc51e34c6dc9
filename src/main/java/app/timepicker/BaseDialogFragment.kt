/*
 * Builds an AlertDialog around a content view supplied by the subclass, with no title and a
 * transparent window background, and runs the subclass hooks in a fixed order. onCreate either
 * restores saved state or reads the fragment arguments. onCreateDialog then creates and stores
 * contentView. onActivityCreated binds views, fills in defaults on a fresh start or restores
 * values after recreation, and attaches listeners last. saveState runs each time instance state is
 * saved.
 */
package app.timepicker

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Assigned only in onCreateDialog; reading it earlier throws because it is lateinit.
     */
    lateinit var contentView: View

    abstract fun createContentView(): View

    abstract fun readArguments(arguments: Bundle?)

    abstract fun restoreState(savedInstanceState: Bundle)

    abstract fun saveState(outState: Bundle?)

    abstract fun initDefaults()

    abstract fun bindViews()

    abstract fun restoreValues()

    abstract fun setupListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments, so a recreated dialog keeps its edited
        // values instead of the initial ones.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            readArguments(arguments)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        contentView = createContentView()
        builder.setView(contentView)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bindViews()

        // A fresh start gets defaults; otherwise restoreValues pushes the state read in
        // restoreState into the views bound just above.
        if (savedInstanceState == null) {
            initDefaults()
        } else {
            restoreValues()
        }

        // Listeners are attached only after the values are in place, so no listener is set while
        // those values are written.
        setupListeners()
    }
}
