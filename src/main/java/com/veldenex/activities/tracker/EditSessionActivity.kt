/*
 * Lets the user edit a saved reading session's start date and time, reading duration, start and
 * end pages and feeling, then save it. createIntent registers a ReadingSessionModel with the
 * application and passes only the session's database id. onCreate uses that id to find the model
 * and copies its session once into the session field. Each picker dialog changes that session
 * object in place and refreshes its own labels, and the save button submits the session's write
 * job before leaving the screen.
 */
package com.veldenex.activities.tracker

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import app.binding.EditSessionBinding
import app.dialogs.FeelingPickerDialog
import app.dialogs.PagePickerDialog
import app.timepicker.SnapTimePickerDialog
import app.timepicker.TimeValue
import app.ui2.BaseActivity
import app.util.ReadingStats
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.MainApplication
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.views.ViewFeelings
import com.underline.booktracker.R
import data.request.RequestManager
import java.util.Calendar
import kotlin.math.floor
import viewmodels.ReadingSessionModel

class EditSessionActivity : BaseActivity() {

    companion object {
        /**
         * Start this screen through this method: it registers the model before the activity
         * exists, and onCreate finds the model again from the same id through
         * ReadingSessionModel.makeId.
         */
        fun createIntent(context: Context, item: ReadingSession): Intent {
            val intent = Intent(context, EditSessionActivity::class.java)
            (context.applicationContext as MainApplication)
                .viewModelProvider
                .addModel(ReadingSessionModel(item))
            intent.putExtra("SESSION", item.documentDbId)
            return intent
        }
    }

    private lateinit var binding: EditSessionBinding
    private lateinit var sessionId: String
    /**
     * Null until the first session value arrives; every picker and the save button return early
     * while it is null.
     */
    private var session: ReadingSession? = null

    /**
     * Looked up from the application on each access rather than stored, so it is null if no model
     * with this id was registered.
     */
    private val viewModel: ReadingSessionModel?
        get() = mainApplication.getViewModel(ReadingSessionModel.makeId(sessionId))

    // Vital id of the loaded session without its "vital/" prefix
    override fun getAnalyticsTag(): String? = viewModel?.sessionLive?.value?.vital?.replace("vital/", "")
    override fun getScreenId(): String = "book"
    override fun getWatchDogPrefix(): String = "MyBookProfileActivity"

    override fun initViews() {
        binding = EditSessionBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // The extra set by createIntent is required; without it the !! throws and the screen fails
        // to open.
        sessionId = intent.getStringExtra("SESSION")!!

        binding.dismissButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                onBackPressed()
            }
        })

        binding.saveButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                saveSession()
            }
        })

        binding.startTime.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showStartTimePicker()
            }
        })

        binding.startDate.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showDatePicker()
            }
        })

        binding.readingTime.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showReadingTimePicker()
            }
        })

        binding.endPage.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showEndPagePicker()
            }
        })

        binding.startPage.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showStartPagePicker()
            }
        })

        binding.feeling.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                showFeelingPicker()
            }
        })

        observeSession()
    }

    private fun observeSession() {
        // With no model registered nothing is observed, session stays null and the screen shows no
        // data.
        val viewModel = viewModel ?: return

        viewModel.sessionLive.observe(this, object : Observer<ReadingSession> {
            override fun onChanged(value: ReadingSession?) {
                // The observer removes itself on its first call, so later updates to sessionLive
                // never replace the session while the user is editing it; a null first value
                // leaves the screen empty and inert.
                viewModel.sessionLive.removeObserver(this)

                if (value == null) return

                session = value

                bindSessionToViews()
            }
        })
    }

    private fun saveSession() {
        if (session == null) return

        // The write job is built from the session as the pickers edited it in place; the screen
        // closes right after submitting, without waiting for the request to finish.
        RequestManager
            .getInstance()
            .submit(session!!.getWriteJob(watchDogName, this))

        onBackPressed()
    }

    private fun bindSessionToViews() {
        if (session == null) return

        val feeling = ViewFeelings.fromName(this, session!!.feeling)
        if (feeling != null) {
            binding.feelingImage.setImageResource(feeling.iconRes)
        }

        binding.startPageText.text = session!!.startPage.toString() + ""
        binding.endPageText.text = session!!.endPage.toString() + ""
        binding.readingTimeText.text = ReadingStats.formatReadingTime(this, session!!.readingSeconds.toLong())
        binding.startedText.text = session!!.startedDate
        binding.startedTime.text = session!!.startedTime
    }

    private fun showDatePicker() {
        val session = session ?: return
        val cal = Calendar.getInstance()
        // Both Calendar and DatePickerDialog count months from 0, so the month passes through
        // without adjustment.
        cal.timeInMillis = session.timestamp.time
        val day = cal[Calendar.DAY_OF_MONTH]
        val month = cal[Calendar.MONTH]
        val year = cal[Calendar.YEAR]
        val picker = DatePickerDialog(
            this,
            R.style.datepicker,
            DatePickerDialog.OnDateSetListener { datePicker, selectedYear, selectedMonth, dayOfMonth ->
                onDateSet(
                    session,
                    selectedYear,
                    selectedMonth,
                    dayOfMonth
                )
            },
            year,
            month,
            day
        )
        picker.show()
    }

    private fun onDateSet(session: ReadingSession, year: Int, month: Int, day: Int) {
        val calendarTemp = Calendar.getInstance()
        calendarTemp.time = session.timestamp
        // Kotlin's indexed set maps to Calendar.set(year, month, day), so only the date changes
        // and the time of day from the old timestamp is kept.
        calendarTemp[year, month] = day
        session.timestamp = calendarTemp.time
        binding.startedText.text = session.startedDate
    }

    private fun showEndPagePicker() {
        if (session == null) return
        // The picker opens at endPage; the next two numbers are startPage (or endPage - 50 when
        // the pages are inverted) and endPage + 50, e.g. pages 10 and 40 give 10 and 90.
        val dialog = PagePickerDialog(
            Analytics.Name.cover.name,
            analyticsContext,
            this,
            R.string.end_session_screen_end_page_count,
            session!!.endPage,
            if (session!!.startPage > session!!.endPage) session!!.endPage - 50 else session!!.startPage,
            session!!.endPage + 50
        ) { page -> onEndPageSet(page) }
        dialog.show()
    }

    private fun onEndPageSet(page: Int) {
        if (session == null) return
        session!!.endPage = page
        // Keeps startPage <= endPage by pulling the start down: start 30 and a chosen end of 20
        // leave both at 20, which is why both labels are rewritten.
        if (session!!.endPage < session!!.startPage) session!!.startPage =
            session!!.endPage
        binding.endPageText.text = page.toString() + ""
        binding.startPageText.text = session!!.startPage.toString() + ""
    }

    private fun showFeelingPicker() {
        val session = session ?: return
        // A session with no feeling opens the picker on "awesome".
        val feeling = ViewFeelings.fromName(this, session.feeling ?: "awesome")
        val dialog: Dialog = FeelingPickerDialog(
            Analytics.Name.cover.name,
            analyticsContext,
            this,
            feeling
        ) { selected -> onFeelingSet(session, selected) }
        dialog.show()
    }

    private fun onFeelingSet(session: ReadingSession, feeling: ViewFeelings.Feeling) {
        // Stores the feeling by its type name, the same form ViewFeelings.fromName reads back when
        // binding.
        session.feeling = feeling.type!!.name
        binding.feelingImage.setImageResource(feeling.iconRes)
    }

    private fun showStartPagePicker() {
        if (session == null) return
        // The first bound is startPage - 50 but not below 0 (30 gives 0, 120 gives 70); the second
        // is endPage, or startPage + 50 when the end is below the start.
        val dialog = PagePickerDialog(
            Analytics.Name.cover.name,
            analyticsContext,
            this,
            R.string.start_page,
            session!!.startPage,
            if (session!!.startPage > 50) session!!.startPage - 50 else 0,
            if (session!!.endPage < session!!.startPage) session!!.startPage + 50 else session!!.endPage
        ) { page -> onStartPageSet(page) }
        dialog.show()
    }

    private fun onStartPageSet(page: Int) {
        if (session == null) return
        session!!.startPage = page
        // Mirror of onEndPageSet: the end is raised to the new start, e.g. end 40 and a chosen
        // start of 55 leave both at 55.
        if (session!!.endPage < session!!.startPage) session!!.endPage =
            session!!.startPage
        binding.startPageText.text = page.toString() + ""
        binding.endPageText.text = session!!.endPage.toString() + ""
    }

    private fun showReadingTimePicker() {
        val session = session ?: return
        // Splits the duration into whole hours and leftover minutes and drops the seconds: 5430 s
        // gives 1 h and floor(1830 / 60) = 30 min.
        val hours = floor((session.readingSeconds / 3600f).toDouble()).toInt()
        val minutes =
            floor(((session.readingSeconds - hours * 3600) / 60f).toDouble()).toInt()
        val builder = SnapTimePickerDialog.Builder()
        builder.setTitleRes(R.string.end_session_screen_reading_time)
        builder.setHoursLabelRes(R.string.hours)
        builder.setMinutesLabelRes(R.string.minutes)
        builder.setColorRes(R.color.black)
        builder.setBackgroundRes(android.R.color.white)
        builder.setInitialValue(TimeValue(hours, minutes))
        val dialog = builder.build()
        dialog.setOnTimeSetListener { selectedHours, selectedMinutes ->
            session.readingSeconds = selectedHours * 3600 + selectedMinutes * 60
            binding.readingTimeText.text = ReadingStats.formatReadingTime(this, session.readingSeconds.toLong())
        }
        dialog.show(supportFragmentManager, "SnapTimePickerDialog")
    }

    private fun showStartTimePicker() {
        val session = session ?: return
        val cal = Calendar.getInstance()
        cal.time = session.timestamp
        val hourOfDay = cal[Calendar.HOUR_OF_DAY]
        val minute = cal[Calendar.MINUTE]
        // The last argument true shows a 24-hour picker, matching the HOUR_OF_DAY value read
        // above.
        val dialog = TimePickerDialog(
            this,
            TimePickerDialog.OnTimeSetListener { view, selectedHour, selectedMinute ->
                onStartTimeSet(
                    session,
                    selectedHour,
                    selectedMinute
                )
            },
            hourOfDay,
            minute,
            true
        )
        dialog.show()
    }

    private fun onStartTimeSet(session: ReadingSession, hourOfDay: Int, minute: Int) {
        val calendarTemp = Calendar.getInstance()
        calendarTemp.time = session.timestamp
        // Only hour and minute are replaced; the date and the seconds of the old timestamp are
        // kept.
        calendarTemp[Calendar.HOUR_OF_DAY] = hourOfDay
        calendarTemp[Calendar.MINUTE] = minute
        session.timestamp = calendarTemp.time
        binding.startedTime.text = session.startedTime
    }
}
