/*
 * Runs a one-time onboarding flow through a process-wide singleton that keeps its current stage in
 * the private "onboarding" preferences. start shows the onboarding search screen and stores a
 * HighlightsData record, unless the highlights flag is already set or the user settings turn
 * onboarding off. Later calls read that record back through loadStageData, which caches it in
 * memory. updateDoneState rewrites the record, and completeHighlights or skipHighlights set the
 * highlights flag, log an analytics event from the record and erase it. The stage is stored as its
 * enum name and the record as Gson JSON, under separate keys.
 */
package com.veldenex.activities.common.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital_create.BookSearchBase;
import com.veldenex.core.analytics.Analytics;

import app.config.AppConfig;
import app.onboarding.OnboardingSearchFragment;

import com.google.gson.Gson;

public class Onboarding {

    private static final Onboarding instance = new Onboarding();

    private Onboarding() {
    }

    public static Onboarding getInstance() {
        return instance;
    }

    /**
     * In-memory copy of the stored stage record; while it is null, loadStageData reads preferences
     * again on every call.
     */
    StageData cachedStageData;

    public boolean start(MainActivity activity, Analytics.OnboardingSource source) {

        SharedPreferences preferences = activity.getSharedPreferences("onboarding", Context.MODE_PRIVATE);

        // if highlights onboarding is completed or disabled, don't start
        boolean completed = preferences.getBoolean(HighlightsData.KEY, false);
        AppConfig userSettings = activity.getUserSettings();
        final boolean showOnboarding = userSettings.getShowOnboarding();
        // The non-short-circuit | evaluates both operands; either a set highlights flag or
        // disabled onboarding returns false before any stage data is written.
        if (completed | !showOnboarding) return false;

        BookSearchBase.resetSearchCount(activity);

        activity.showScreen(OnboardingSearchFragment.newInstance(), true);
        // The source is stored with the new record so that completion and skip can log it later.
        saveStageData(activity, new HighlightsData(source));
        Analytics.getInstance().log(Analytics.OnboardingEvent.onboarding_start, source);
        return true;
    }

    /**
     * Returns null when no stage record is stored.
     */
    public Stage getStage2(Context activity) {
        StageData stageData = loadStageData(activity);
        return stageData == null ? null : stageData.getStage();
    }

    StageData loadStageData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE);

        if (null == cachedStageData) {
            // load stage from preferences
            String stageStr = sharedPreferences.getString("stage", "");
            if (!TextUtils.isEmpty(stageStr)) {
                // valueOf throws IllegalArgumentException if the stored name matches no Stage
                // constant.
                Stage stage = Stage.valueOf(stageStr);

                String stageDataJsonStr = sharedPreferences.getString("stage_data", "");
                if (!TextUtils.isEmpty(stageDataJsonStr)) {
                    Gson jsonParser = new Gson();

                    // HIGHLIGHTS is the only stage, so the JSON is parsed as HighlightsData; a
                    // stage name stored without JSON leaves the cache null.
                    switch (stage) {
                        case HIGHLIGHTS:
                            cachedStageData = jsonParser.fromJson(stageDataJsonStr, HighlightsData.class);
                            break;
                    }
                }
            }
        }

        return cachedStageData;
    }

    void saveStageData(Context context, StageData stageData) {
        // The cache is set first, so the next load returns this record without reading
        // preferences.
        cachedStageData = stageData;

        SharedPreferences sharedPreferences = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE);
        if (null != stageData) {
            Gson jsonParser = new Gson();
            String stageDataJsonStr = jsonParser.toJson(stageData);

            sharedPreferences.edit().putString("stage", stageData.getStage().name()).putString("stage_data", stageDataJsonStr).apply();
        } else {
            // Passing null erases both keys, and the null cache makes the next load find nothing.
            sharedPreferences.edit().remove("stage_data").remove("stage").apply();
        }
    }

    @Keep
    public enum Stage {
        HIGHLIGHTS
    }

    @Keep
    static class StageData {
        Stage mStage;

        public StageData(Stage stage) {
            mStage = stage;
        }

        public Stage getStage() {
            return mStage;
        }
    }


    @Keep
    static class HighlightsData extends StageData {

        /**
         * Static, so Gson does not write it; it names the boolean preference that marks highlights
         * onboarding as finished.
         */
        transient final static String KEY = "highlights";

        Analytics.OnboardingSource mAnalyticsSource;
        /**
         * Null until updateDoneState sets it; completeHighlights logs whatever value it holds.
         */
        Analytics.OnboardingDoneState mDoneState;

        HighlightsData(Analytics.OnboardingSource analyticsSource) {
            super(Stage.HIGHLIGHTS);
            mAnalyticsSource = analyticsSource;
        }

        public Analytics.OnboardingSource getAnalyticsSource() {
            return mAnalyticsSource;
        }

        public Analytics.OnboardingDoneState getDoneState() {
            return mDoneState;
        }

        public void setDoneState(Analytics.OnboardingDoneState doneState) {
            mDoneState = doneState;
        }
    }

    public void completeHighlights(Context context) {
        // The flag is set even when no record is stored, so start returns false from then on.
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean(HighlightsData.KEY, true).apply();

        HighlightsData highlightsData = (HighlightsData) loadStageData(context);
        if (null != highlightsData) {
            Analytics.getInstance().logDone(highlightsData.getAnalyticsSource(), highlightsData.getDoneState());
        }

        saveStageData(context, null);

    }

    public void updateDoneState(Context context, Analytics.OnboardingDoneState doneState) {
        HighlightsData highlightsData = (HighlightsData) loadStageData(context);
        if (null != highlightsData) {
            highlightsData.setDoneState(doneState);
            saveStageData(context, highlightsData);
        }

    }

    public void skipHighlights(Context context) {
        // Uses the same flag as completion, so a skip also stops start from running again.
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean(HighlightsData.KEY, true).apply();

        HighlightsData highlightsData = (HighlightsData) loadStageData(context);
        if (null != highlightsData) {
            Analytics.getInstance().log(Analytics.OnboardingEvent.onboarding_skip, highlightsData.getAnalyticsSource());
        }

        saveStageData(context, null);
    }

}
