/*
 * Shows nine fixed feelings in a horizontal RecyclerView whose LinearSnapHelper and
 * CenterZoomLayoutManager center one item at a time. Each Feeling looks up a drawable and a string
 * resource named after its enum constant. The selection changes in three ways: a click goes
 * through onFeelingClick, which centers the item and notifies the listener; a scroll coming to
 * rest reads the snapped item's position and notifies; setDefaultFeeling centers without
 * notifying. After each completed layout, setDefaultFeeling is called again, so the stored
 * currentFeeling stays centered.
 */
package com.veldenex.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import app.binding.FeelingsBinding

class ViewFeelings(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), FeelingViewHolder.OnFeelingClickListener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    enum class FeelingType {
        awesome,
        happy,
        love,
        surprised,
        confused,
        sad,
        angry,
        bored,
        disgusted
    }

    class Feeling(type: FeelingType, context: Context) {
        /**
         * getIdentifier returns 0 when no drawable is named like the enum constant.
         */
        val iconRes: Int = context.resources.getIdentifier(type.name, "drawable", context.packageName)
        /**
         * If no string is named like the constant, getString throws Resources.NotFoundException,
         * which fromName catches.
         */
        val label: String = context.resources.getString(context.resources.getIdentifier(type.name, "string", context.packageName))
        val type: FeelingType = type
    }

    /**
     * Inflated without a parent, then attached by addView in init.
     */
    private val binding: FeelingsBinding = FeelingsBinding.inflate(LayoutInflater.from(context))
    private val feelings: ArrayList<Feeling> = arrayListOf()
    private var currentFeeling: Feeling
    private val snapHelper: SnapHelper = LinearSnapHelper()
    private val layoutManager: CenterZoomLayoutManager

    interface FeelingListener {
        fun onFeelingSelected(feeling: Feeling)
    }

    private var listener: FeelingListener? = null

    init {
        addView(binding.root)

        val awesome = Feeling(FeelingType.awesome, context)
        val happy = Feeling(FeelingType.happy, context)
        val love = Feeling(FeelingType.love, context)
        val surprised = Feeling(FeelingType.surprised, context)

        val confused = Feeling(FeelingType.confused, context)
        val sad = Feeling(FeelingType.sad, context)
        val angry = Feeling(FeelingType.angry, context)
        val bored = Feeling(FeelingType.bored, context)
        val disgusted = Feeling(FeelingType.disgusted, context)

        feelings.add(awesome)
        feelings.add(happy)
        feelings.add(love)
        feelings.add(surprised)

        feelings.add(confused)
        feelings.add(sad)
        feelings.add(angry)
        feelings.add(bored)
        feelings.add(disgusted)

        // sad is the initial selection; it is centered once the layout manager reports a completed
        // layout.
        currentFeeling = sad

        val adapter = FeelingsAdapter("ViewFeelings", this)
        adapter.setFeelings(feelings)
        binding.emotionsList.adapter = adapter

        // The snap helper settles the list with one item centered, which onScrollIdle reads back
        // through findSnapView.
        snapHelper.attachToRecyclerView(binding.emotionsList)

        layoutManager = CenterZoomLayoutManager(context, RecyclerView.HORIZONTAL, false)

        layoutManager.scrollListener = object: CenterZoomLayoutManager.ScrollListener {
            override fun onLayoutCompleted() {
                setDefaultFeeling(currentFeeling)
            }

            override fun onScrollIdle() {
                // Returns without notifying when there is no view to snap to.
                val snapView: View = snapHelper.findSnapView(layoutManager)?: return


                val snapPosition = binding.emotionsList.getChildAdapterPosition(snapView)


                // The adapter position is used directly as an index into feelings, the list handed
                // to the adapter.
                val value: Feeling = feelings[snapPosition]
                Log.d("JORDAN", "changed feeling to " + value.label)
                currentFeeling = value
                // mListener reads the same field as listener, so this reaches whoever setListener
                // registered.
                mListener?.onFeelingSelected(value)
            }
        }

        binding.emotionsList.layoutManager = layoutManager
    }

    /**
     * A click stores, centers and notifies, while setDefaultFeeling only stores and centers.
     */
    override fun onFeelingClick(feeling: Feeling) {
        currentFeeling = feeling
        setFeeling(feeling)
    }

    /**
     * Property access to the listener field; setListener writes the same field.
     */
    var mListener: FeelingListener?
        get() = listener
        set(value) { listener = value }

    private fun setFeeling(feeling: Feeling) {
        var i = 0
        var value: Int = -1

        for (f in feelings) {
            // Items are matched by label, so the first feeling with an equal label wins; with no
            // match, -1 is passed to enableCenterSnap.
            if (f.label == feeling.label) {
                value = i
                break
            }
            i ++
        }

        binding.emotionsList.enableCenterSnap(value)

        listener?.onFeelingSelected(feeling)
    }

    fun setDefaultFeeling(feeling: Feeling) {
        currentFeeling = feeling
        var i = 0
        var value: Int = -1

        for (f in feelings) {
            if (f.label == feeling.label) {
                value = i
                break
            }
            i ++
        }

        binding.emotionsList.enableCenterSnap(value)
    }

    fun setListener(listener: FeelingListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Maps an enum constant name such as "sad" to a Feeling; null, a name valueOf rejects or a
         * missing resource gives null.
         */
        fun fromName(context: Context, name: String?): Feeling? {
            name?: return null

            try {
                return Feeling(FeelingType.valueOf(name), context)
            } catch (e: Resources.NotFoundException) {
                Log.d("JORDAN", "Not found " + name)
            } catch (ex: Exception) {
                Log.d("JORDAN", "NoSuchElementException found " + name)
            }

            return null
        }
    }
}
