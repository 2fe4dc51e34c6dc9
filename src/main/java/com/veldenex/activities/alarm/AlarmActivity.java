/*
 * Lets the user edit one reminder passed in through the launching intent: whether it is on, its
 * repeat mode (none, daily, weekly or monthly), a date, a time and, for weekly or monthly repeats,
 * the chosen days in a seven-column grid. Edits go into the alarm object directly, except for the
 * chosen days, which live in two zero-based lists and are only written into the alarm by
 * applyRepeatDays, just before comparing or saving. refreshUi redraws colours, labels and
 * visibility from the alarm after any change that affects them. Save submits the alarm's write job
 * and delete its delete job through RequestManager; each then finishes the screen after a short
 * delay. Going back with unsaved changes first asks the user to confirm discarding them.
 */
package com.veldenex.activities.alarm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CenteredDialog;
import app.ui2.BaseActivity;
import app.ui2.ListViewHolder;
import app.ui2.NamedItem;
import app.util.ViewUtils;
import data.request.RequestManager;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager;
import com.underline.booktracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlarmActivity extends app.ui2.BaseActivity {

    View cancelButton;
    View saveButton;

    TextView statusText;

    CheckedTextView activeCheckBox;
    /**
     * Indexed in RepeatMode ordinal order (0 no repeat, 1 daily, 2 weekly, 3 monthly). The click
     * handlers and refreshUi both rely on this order.
     */
    TextView[] dayViews = new TextView[4];

    TextView dateText;
    TextView timeText;

    RecyclerView daysList;
    DayAdapter dayAdapter;


    View multiSelectMenu;
    View multiSelectDelete;

    Alarm alarm;

    /**
     * Taken from the intent and returned as the analytics tag.
     */
    String vital;

    // display days
    ArrayList<Integer> weeklyDays = new ArrayList<>();
    /**
     * Both lists hold zero-based grid positions, one less than the day numbers stored in the
     * alarm. They are kept apart so switching between weekly and monthly keeps each selection.
     * onCreate seeds each with one entry, and a cell click never removes the last entry, so
     * neither list is ever empty.
     */
    ArrayList<Integer> monthlyDays = new ArrayList<>();

    /**
     * Compared with the alarm by hasUnsavedChanges to decide whether going back must ask before
     * discarding.
     */
    Alarm originalAlarm;

    @Override
    public String getScreenId() {
        return "reminder";
    }

    @Override
    public String getAnalyticsScreenName() {
        // Reads the alarm, so it only works once onCreate has set it.
        return alarm.getResource().getType().name().toLowerCase();
    }

    @Override
    public Boolean getAnalyticsFlag() {
        return Boolean.FALSE;
    }

    @Override
    public String getAnalyticsSubtitle() {

        return Analytics.getId(alarm);
    }

    @Override
    public String getAnalyticsTag() {
        return vital;
    }

    @Override
    public String getWatchDogPrefix() {
        return "AlarmActivity";
    }

    @Override
    protected void initViews() {
        // Inflated without a parent view.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    @Override
    public void onBackPressed() {
        // hasUnsavedChanges writes the selected days into the alarm first, so day edits count as
        // changes.
        if (hasUnsavedChanges()) {

            CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[]{new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_discard, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete), new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)};

            CenteredDialog cd = new CenteredDialog(Analytics.Name.discard_reminder, getAnalyticsContext(), this, getContentView(), getString(R.string.discard_changes), getString(R.string.discard_changes_question), options, new CenteredDialog.OnCenteredOptionListener() {
                @Override
                public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption selected) {
                    if (!isAlive()) {
                        return;
                    }

                    if (selected != null) {
                        // Options are told apart by their text resource. Choosing cancel, or
                        // getting no option at all, keeps the screen open.
                        if (selected.getTextRes() == R.string.yes_discard) {
                            finish();
                        }
                    }
                }
            });

            cd.show();
        } else {
            super.onBackPressed();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);

        statusText = findViewById(R.id.status);
        dayViews[0] = findViewById(R.id.no_repeat);
        dayViews[1] = findViewById(R.id.daily);
        dayViews[2] = findViewById(R.id.weekly);
        dayViews[3] = findViewById(R.id.monthly);
        activeCheckBox = findViewById(R.id.alarm_check_box);
        dateText = findViewById(R.id.day);
        timeText = findViewById(R.id.time);
        daysList = findViewById(R.id.days);

        multiSelectMenu = findViewById(R.id.multi_select_menu);
        multiSelectDelete = findViewById(R.id.multi_select_delete);

        // The activity needs this extra: it is dereferenced straight after for the delete menu and
        // the snapshot.
        alarm = getIntent().getParcelableExtra("alarm");
        // The snapshot is taken before initDefaults and any user edits.
        originalAlarm = DB.duplicate(alarm);
        vital = getIntent().getStringExtra("vital");

        // Delete is offered only for an alarm already stored in the database.
        multiSelectMenu.setVisibility(alarm.isDocumentInDatabase() ? View.VISIBLE : View.GONE);

        // Seven columns give the weekly grid one row. The 31 monthly days fill four full rows and
        // a fifth row of three.
        daysList.setLayoutManager(new BVGridLayoutManager(this, 7, RecyclerView.VERTICAL, false));
        dayAdapter = new DayAdapter(getWatchDogName());
        daysList.setAdapter(dayAdapter);

        multiSelectDelete.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                AlarmActivity.requestDelete(AlarmActivity.this);
            }
        });

        cancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Analytics.getInstance().logClick(Analytics.ClickId.save, getAnalyticsContext());

                saveAndExit();
            }
        });

        // Shared by the checkbox and the status label, so tapping either flips the active flag.
        ViewUtils.DebouncedClickListener toggleListener = new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                alarm.setIsActive(!alarm.getIsActive());
                refreshUi();
            }
        };

        activeCheckBox.setOnClickListener(toggleListener);
        statusText.setOnClickListener(toggleListener);

        // Button i selects RepeatMode.values()[i]. Picking any mode, even no repeat, also switches
        // the alarm on.
        for (int i = 0; i < 4; i++) {
            final int index = i;
            dayViews[i].setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    RepeatMode selection = RepeatMode.values()[index];
                    selection.applyTo(alarm);
                    alarm.setIsActive(true);
                    refreshUi();
                }
            });
        }

        timeText.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                TimePickerDialog dialog = new TimePickerDialog(AlarmActivity.this, R.style.TimeDate, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (!isAlive()) {
                            return;
                        }

                        alarm.setHour(hourOfDay);
                        alarm.setMinute(minute);
                        // Activating changes colours across the screen, so only that case needs a
                        // full refresh. Otherwise just the time label is redrawn.
                        if (!alarm.getIsActive()) {
                            alarm.setIsActive(true);
                            refreshUi();
                        } else {
                            updateTimeText();
                        }
                    }
                }, alarm.getHour(), alarm.getMinute(), android.text.format.DateFormat.is24HourFormat(AlarmActivity.this));
                dialog.show();
            }
        });

        dateText.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(AlarmActivity.this, R.style.TimeDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        if (!isAlive()) {
                            return;
                        }

                        alarm.setYear(year);
                        // DatePicker months are zero-based, while the alarm stores them one-based.
                        // Picking the third month gives 2 here, which is stored as 3. The picker
                        // is opened with one subtracted for the same reason.
                        alarm.setMonth(month + 1);
                        alarm.setDay(dayOfMonth);
                        if (!alarm.getIsActive()) {
                            alarm.setIsActive(true);
                            refreshUi();
                        } else {
                            updateDateText();
                        }
                    }
                }, alarm.getYear(), alarm.getMonth() - 1, alarm.getDay());
                dialog.show();

            }
        });

        // Must run before the day lists are seeded, because it can turn a new alarm with preset
        // days into a weekly repeat.
        initDefaults();

        // initialize the selected days
        if (alarm.getIsRepeating()) {
            // Stored day numbers become grid positions by subtracting one. For example, stored
            // monthly day 15 becomes position 14.
            ArrayList<Integer> arrayList = null;
            switch (alarm.getRepeatType()) {
                case WEEKLY:
                    arrayList = weeklyDays;
                    break;

                case MONTHLY:
                    arrayList = monthlyDays;
                    break;
            }

            if (arrayList != null) {
                for (Integer day : alarm.getDays()) {
                    arrayList.add(day - 1);
                }
            }
        }

        // Fallback seeds so the grid always shows a selection: the weekly list gets
        // Alarm.getDayOfTheWeek for now, and the monthly list gets today's date minus one (the 9th
        // gives position 8).
        if (weeklyDays.size() == 0) {
            weeklyDays.add(Alarm.getDayOfTheWeek(Calendar.getInstance()));
        }

        if (monthlyDays.size() == 0) {
            monthlyDays.add(Calendar.getInstance().get(Calendar.DATE) - 1);
        }

        refreshUi();
    }

    void refreshUi() {

        RepeatMode activeMode = RepeatMode.forAlarm(alarm);

        for (int i = 0; i < 4; i++) {
            // When inactive, all four mode buttons are grey. When active, the current mode is blue
            // and the others are black.
            dayViews[i].setTextColor( alarm.getIsActive() ? (i == activeMode.ordinal() ? 0xFF2B81F7 : 0xFF000000) : 0xFFB2BECE );
        }

        statusText.setText(alarm.getIsActive() ? R.string.active : R.string.inactive);
        activeCheckBox.setChecked(alarm.getIsActive());

        // The grid is only dimmed while inactive, not disabled. Tapping a day activates the alarm.
        daysList.setAlpha(alarm.getIsActive() ? 1f : 0.35f);

        dateText.setTextColor(alarm.getIsActive() ? 0xFF2B81F7 : 0xFFB2BECE);
        timeText.setTextColor(alarm.getIsActive() ? 0xFF2B81F7 : 0xFFB2BECE);

        // Rebinds every cell, since the item count and labels depend on the repeat type.
        dayAdapter.notifyDataSetChanged();

        // Only weekly and monthly repeats show the grid. Daily and no repeat hide it.
        daysList.setVisibility(alarm.getIsRepeating() && (alarm.getRepeatType() == Alarm.RepeatType.WEEKLY || alarm.getRepeatType() == Alarm.RepeatType.MONTHLY) ? View.VISIBLE : View.GONE);

        updateDateText();
        updateTimeText();
    }

    void updateDateText() {
        // INVISIBLE rather than GONE, so the row keeps its space. A date only matters for a
        // reminder that does not repeat.
        dateText.setVisibility(alarm.getIsRepeating() ? View.INVISIBLE : View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        // Only the date fields are replaced. The time of day stays at now, but the pattern below
        // does not show it.
        calendar.set(alarm.getYear(), alarm.getMonth() - 1, alarm.getDay());
        SimpleDateFormat  sdf = new SimpleDateFormat ("E, MMMM dd, y", Locale.getDefault());
        dateText.setText(sdf.format(calendar.getTime()));
    }

    void updateTimeText() {
        Calendar calendar = Calendar.getInstance();
        // Today's date is paired with the alarm's hour and minute only so the time can be
        // formatted. The "hh:mm a" pattern is 12-hour whatever the device setting, so hour 14
        // minute 5 shows as 02:05 PM in an English locale.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), alarm.getHour(), alarm.getMinute());
        SimpleDateFormat  sdf = new SimpleDateFormat ("hh:mm a", Locale.getDefault());
        timeText.setText(String.format(Locale.getDefault(), sdf.format(calendar.getTime())));
    }

    /**
     * Rebuilds the alarm's days from the list for the current repeat type, adding one to each
     * position. Weekly selections [0, 2] become days [1, 3], in selection order rather than
     * sorted. Non-repeating and daily alarms return early and keep their stored days.
     */
    private void applyRepeatDays() {
        if (!alarm.getIsRepeating()) {
            return;
        }

        ArrayList<Integer> arrayList = null;
        switch (alarm.getRepeatType()) {
            case WEEKLY:
                arrayList = weeklyDays;
                break;

            case MONTHLY:
                arrayList = monthlyDays;
                break;
        }

        if (arrayList == null) {
            return;
        }

        alarm.setDays( new ArrayList<Integer>());

        for (Integer index: arrayList) {
            alarm.addDay( index + 1 );
        }
    }

    private void initDefaults() {
        // Version 0 is treated as a new alarm. Its date defaults to today, and preset days make it
        // a weekly repeat; otherwise it does not repeat.
        if (alarm.getVersion() == 0) {
            // set defaults
            Calendar calendar = Calendar.getInstance();
            alarm.setYear(calendar.get(Calendar.YEAR));
            alarm.setMonth(calendar.get(Calendar.MONTH) + 1);
            alarm.setDay(calendar.get(Calendar.DAY_OF_MONTH));

            if (alarm.getDays().size() != 0) {
                // the days are not empty .. we make this item a
                // weekly item
                alarm.setIsRepeating(true);
                alarm.setRepeatType(Alarm.RepeatType.WEEKLY);
            } else {
                alarm.setIsRepeating(false);
            }
        }
    }

    /**
     * Side effect: the alarm's days are overwritten from the selection lists before the
     * comparison.
     */
    boolean hasUnsavedChanges() {
        applyRepeatDays();
        return !originalAlarm.equals(alarm);
    }

    void saveAndExit() {

        applyRepeatDays();

        // The write is handed to RequestManager. The screen then closes after 300 ms on the main
        // looper without waiting for the request.
        RequestManager.getInstance().submit(alarm.getWriteJob(getWatchDogName(), this));

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    private void confirmDelete() {
        // Returns early once the activity is no longer alive, so no dialog is shown on a closing
        // screen.
        if (!isAlive()) {
            return;
        }

        CenteredDialog.CenteredOption buttons[] = new CenteredDialog.CenteredOption[] {
                new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_delete, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.do_not_delete, R.style.link_blue, 0, 0)
        };

        CenteredDialog cd = new CenteredDialog(Analytics.Name.delete_reminder, getAnalyticsContext(), this, getContentView(),
                getString(R.string.delete_alarm), getString(R.string.delete_alarm_question), buttons, new CenteredDialog.OnCenteredOptionListener() {
            @Override
            public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption selected) {

                if (!isAlive()) {
                    return;
                }

                if (selected != null) {
                    if (selected.getTextRes() == R.string.yes_delete) {

                        if (!isAlive()) {
                            return;
                        }

                        // Like save, this submits the delete job and then finishes after 300 ms
                        // regardless of the request's outcome.
                        RequestManager.getInstance().submit(alarm.getDeleteJob(getWatchDogName(), AlarmActivity.this));

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);


                    }
                }
            }
        });

        cd.show();

    }

    /**
     * Holds one grid cell. The list it edits is chosen from the alarm's repeat type, both at bind
     * time and again on each click.
     */
    class DayViewHolder extends ListViewHolder {
        protected CheckedTextView dayCheckBox;

        public DayViewHolder(String viewPrefix, View itemView) {
            super(viewPrefix, itemView);
            dayCheckBox = itemView.findViewById(R.id.day);
        }

        void bind(final String text, final int index) {

            // Any repeat type other than weekly selects the monthly list. The grid is only visible
            // for weekly or monthly anyway.
            final ArrayList<Integer> arrayList = (alarm.getRepeatType() == Alarm.RepeatType.WEEKLY ? weeklyDays:monthlyDays);

            dayCheckBox.setText(text);
            dayCheckBox.setChecked(arrayList.contains(index));

            itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {

                    final ArrayList<Integer> arrayList = (alarm.getRepeatType() == Alarm.RepeatType.WEEKLY ? weeklyDays:monthlyDays);

                    if (!dayCheckBox.isChecked()) {
                        arrayList.add(index);
                        dayCheckBox.setChecked(true);
                    } else {
                        // The last remaining day cannot be unchecked. Tapping it leaves the list
                        // and the checkbox unchanged.
                        if (1 != arrayList.size()) {
                            arrayList.remove((Integer)index);
                            dayCheckBox.setChecked(false);
                        }
                    }


                    // Any day tap on an inactive alarm switches it on, even when the tap changed
                    // nothing.
                    if (!alarm.getIsActive()) {
                        alarm.setIsActive(true);
                        refreshUi();
                    }
                }
            });
        }
    }

    /**
     * Supplies grid cells: none when the alarm does not repeat, 7 weekday labels for weekly, 31
     * numbered days for monthly, and 0 for any other type, such as daily.
     */
    class DayAdapter extends NamedItem<ListViewHolder> {

        String[] dayNames = new String[31];
        public DayAdapter(String viewPrefix) {
            super(viewPrefix);

            for (int i = 0; i < dayNames.length; i++) {
                // Labels "1" to "31", formatted with the default locale's digits.
                dayNames[i] = String.format(Locale.getDefault(), "%d", i + 1);
            }
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Stays empty for types without a grid. Since getItemCount returns 0 for those types,
            // it is not normally shown.
            String dayOfWeek = "";
            switch (alarm.getRepeatType()) {
                case WEEKLY:
                    dayOfWeek = getString(weekDayNames[position]);
                    break;

                case MONTHLY:
                    dayOfWeek = dayNames[position];
                    break;
            }

            ((DayViewHolder)holder).bind(dayOfWeek, position);
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new DayViewHolder(getName(), LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_day, parent, false));
        }

        @Override
        public int getItemCount() {
            if (!alarm.getIsRepeating())
                return 0;

            int count = 0;

            switch (alarm.getRepeatType()) {
                case WEEKLY:
                    count = weekDayNames.length;
                    break;

                case MONTHLY:
                    count = dayNames.length;
                    break;
            }

            return count;
        }
    }

    /**
     * Weekday labels run from Monday, so grid position 0 is Monday and position 6 is Sunday.
     */
    int weekDayNames[] = new int[]{R.string.mo, R.string.tu, R.string.we, R.string.th, R.string.fr, R.string.sa, R.string.su};

    /**
     * Button modes whose ordinals sit one above Alarm.RepeatType ordinals. NO has no repeat type
     * and maps to the non-repeating flag instead. A repeat type with ordinal 1 maps to mode
     * ordinal 2, and applyTo reverses this by subtracting one.
     */
    enum RepeatMode {
        NO,
        DAILY,
        WEEKLY,
        MONTHLY;

        public static RepeatMode forAlarm(Alarm alarm) {
            if (!alarm.getIsRepeating()) {
                return RepeatMode.NO;
            }

            return values()[1 + alarm.getRepeatType().ordinal()];
        }

        public void applyTo(Alarm alarm) {
            if (this == NO) {
                alarm.setIsRepeating(false);
            } else {
                alarm.setIsRepeating(true);
                alarm.setRepeatType(Alarm.RepeatType.values()[ordinal() - 1]);
            }
        }
    }

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, Alarm alarm, String vital) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("alarm", alarm);
        intent.putExtra("vital", vital);
        return intent;
    }


    /**
     * Static hook used by the delete menu's click listener to open the confirmation dialog.
     */
    static void requestDelete(AlarmActivity alarmActivity) {
        alarmActivity.confirmDelete();
    }
}
