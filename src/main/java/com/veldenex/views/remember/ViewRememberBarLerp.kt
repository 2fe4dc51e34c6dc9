package com.veldenex.views.remember

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.veldenex.core.db.documents.inlined.remember.Remember
import rememberbar.RememberBarView

/** Cross-fades between two remember bars. */
class ViewRememberBarLerp @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Captured before init clears the view's background, so it can be restored when both bars are
     * active.
     */
    private val defaultBackground: Drawable? = background

    private val startBar = RememberBarView(context)
    private val endBar = RememberBarView(context)

    init {
        // Both children fill this view
        startBar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        endBar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Apply the default background to both children
        startBar.bgk = background
        endBar.bgk = background

        // Make both children 0% alpha
        startBar.alpha = 0f
        endBar.alpha = 0f

        // Remove the default background (clean slate while doing animation)
        background = null

        // Add the children
        addView(startBar)
        addView(endBar)
    }

    // Animate Active State
    fun lerpRemembers(startRemember: Remember?, endRemember: Remember?, fraction: Float) {
        // Assign everything
        startBar.remember = startRemember
        endBar.remember = endRemember

        // The two alphas always sum to 1; fraction 0.25 gives start 0.75 and end 0.25.
        startBar.alpha = 1f - fraction
        endBar.alpha = fraction

        // Reset Any Translation
        startBar.y = 0f
        // Reset first so that a bar not matched below sits at rest.
        endBar.y = 0f

        // Check if both children are active
        val startActive = startRemember?.active ?: false
        // A null remember counts as inactive.
        val endActive = endRemember?.active ?: false

        // Translate either with respect to both active states
        if (startActive && !endActive) startBar.y = height * fraction
        if (endActive && !startActive) endBar.y = height * (1f - fraction)

        // Show background if both children are active
        background = if (startActive && endActive) defaultBackground else null
    }
}
