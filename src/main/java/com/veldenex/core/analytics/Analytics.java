/*
 * Collects app analytics events and sends each one to both Firebase Analytics and Amplitude.
 * Callers get the shared instance made by init, then call typed helpers that fill a Bundle from an
 * AnalyticsContext and enum-named keys and pass it to log(Object, Bundle). That method, under a
 * ReentrantLock, either sends at once through logCore or, while recording is on, buffers the event
 * until flushRecorded or setRecord(value, true) sends the buffer in arrival order. A private
 * SharedPreferences file keeps sets of book and vital ids seen on read, save and highlight
 * actions, and set sizes past a threshold emit conversion events. Enum constant names serve as
 * event names, parameter keys and preference keys, so renaming a constant changes the reported
 * data.
 */
package com.veldenex.core.analytics;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.veldenex.MainApplication;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.Goals;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import app.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.FacebookSdk;

public class Analytics {

    public static final transient String TAG = "Analytics";

    /**
     * Protected so the shared instance comes through init; the private "analytics" preferences
     * file holds the id sets used for conversion counting.
     */
    protected Analytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        mSharedPref = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until init has run.
     */
    public static Analytics getInstance()                                   { return mInstance; }

    /**
     * Replaces any earlier instance; user properties are pushed to Firebase before the Amplitude
     * client exists, which works because updateUserProperties touches only Firebase.
     */
    public static void init(MainApplication application) {
        mInstance = new Analytics(application);
        mInstance.updateUserProperties(application.getCurrentUser());
        // The Amplitude client is assigned last, and setUserId and every live send through logCore
        // dereference it, so none of them may run before init finishes; foreground tracking is
        // bound to the application's lifecycle.
        mInstance.mAmplitudeClient = Amplitude.getInstance().initialize(FacebookSdk.getApplicationContext(), "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(application);
    }

    static Analytics mInstance;
    AmplitudeClient mAmplitudeClient;

    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * When true, log buffers events instead of sending them; read and written under mLock.
     */
    boolean mRecord;

    private final SharedPreferences mSharedPref;

    /**
     * One buffered event; event is an enum constant or a String, turned into the event name with
     * toString when sent.
     */
    class LoggedMessage {
        public LoggedMessage(Object event, Bundle params) {
            this.event = event;
            this.params = params;
        }

        Object event;
        Bundle params;
    };

    /**
     * Events waiting to be sent, kept in arrival order and touched only while mLock is held.
     */
    ArrayList<LoggedMessage> mMessages = new ArrayList<>();
    /**
     * Last screen logged, used by logScreen to drop repeats; read and written without taking
     * mLock.
     */
    AnalyticsContext mLastScreen = null;
    /**
     * Reentrant, so setRecord can hold it while flushRecorded and log lock it again on the same
     * thread.
     */
    ReentrantLock mLock = new ReentrantLock();

    /**
     * Sets the id only on Amplitude; Firebase gets its user id through updateUserProperties.
     */
    public void setUserId(String assumedId) { mAmplitudeClient.setUserId(assumedId);
    }

    /**
     * logAudioProgress sends Name.audio_progress, whose toString becomes the event name in both
     * services.
     */
    public enum Name {
        // folders
        new_collection,

        // permissions
        perm_share,
        perm_share_explain,

        perm_camera,
        perm_camera_explain,

        perm_gallery,
        perm_gallery_explain,

        perm_speech,
        perm_speech_explain,

        // showmenu
        hgh_txt_create,
        hgh_options,
        profile_options,
        vital_options,

        cover,
        background,
        scan,
        upload,
        audio_progress,

        skip_tutorial,

        delete,
        disable,

        delete_reminder,
        delete_kindle,
        kindle_lost,

        discard,
        input_method_discard,
        discard_reminder,
        visit,

        finish,
        already_exists,

        logout,
        kindle_logout,
        delete_account,
        confirm_delete,
        kindle_timeout,
        kindle_import_done,

        update_app,
        restore_failed,
        adjust_goal
    };

    /**
     * Each constant's name() is used as a Bundle key and so becomes a property name in Firebase
     * and Amplitude.
     */
    public enum Params {
        auth,

        path,

        scr,
        scr_book,
        scr_dbid,
        scr_vital,
        scr_discover,
        scr_content,

        source,

        interaction,
        count,
        complete_count,
        delete,

        results,
        response,
        page,
        books,
        highlights,
        btnid,
        uid,
        index,

        type,
        stars,
        permissions,
        old_value,
        value,

        remember,
        action,

        error,
        words,
        length,

        name,
        done,

        view_ratio,

        // typing
        start_words,
        start_length,
        start_items,

        end_words,
        end_length,
        end_items,

        discarded_sessions,         // count of the number of sessions discarded without editing
        saved_sessions,             // count of the number of saved editing session
        s2t_sessions,               // count of the number of saved s2t session
        s2t_words ,
        s2t_length,
        v2t_sessions,               // count of the number of saved v2t session
        v2t_words ,
        v2t_length,
        hgh_sessions,               // count of the number of saved text session
        hgh_words ,
        hgh_length,
        saved,                      // manually saved
        created,                    // highlights created
        edited,                     // highlights edited
        deleted,                    // highlights deleted

        transforms,                 // manually transformed extractedText

        // typing style
        txt_font_changes,
        txt_size_changes,
        txt_color_changes,
        txt_effect_changes,
        txt_align_changes,
        txt_bkg_changes,

        // background search
        bkg_key_searches,           // keyword searches
        bkg_key_add,                // keyword added
        bkg_key_deleted,            // keyword deleted
        bkg_img_searches,           // image searches
        bkg_gradients,              // number of gradients selected
        bkg_imgs,                   // number of images selected
        bkg_crops,                  // number of cropping taken
        bkg_from_camera,            // number of photos taken
        bkg_from_gallery,           // number of selection from gallery
        bkg_filters,                // count of the number of filter


        subject,                    // subject of a mail

        // record
        activity,
        document,

        published, state,

        // discover id where its source
        book,
        followers,

        // rotation
        mode
    }

    public enum LoginSource {
        facebook,
        gmail,
        email,
        anonymous,
        Null;

        /**
         * Maps by ordinal, so the constants here must stay in the same order as
         * SessionManager.AuthProvider; an ordinal of 5 or more throws
         * ArrayIndexOutOfBoundsException.
         */
        public static LoginSource get(SessionManager.AuthProvider authProvider) {
            LoginSource [] values = LoginSource.values();
            return values [authProvider.ordinal()];
        }
    }

    public enum HighlightScreenName {txt_hgh, img_hgh};

    public enum HighlightPath   {v2t, ocr, image, write};

    public enum ShareType       {
        vital_url, book_url, highlight_url, idea_url, action_url,
        story_url, user_url, quote_url,
        txt_hgh, img_hgh, idea, quote, action, app}

    public enum EditDetailEvent {edit_idea, edit_highlight}

    public enum OnboardingDoneState {v2t, ocr, picture, write,kindle_done, kindle_highlights }

    public enum LoginEvent          {login, register, just_explore, logout}
    public enum SharesEvent         {share}

    public enum RequestLoginEvent   {request_login, anonymous_upgrade}
    public enum RequestLoginType    {share, add_book, get_verified, save, comment, profile, create_account}

    public enum ShareEvent          {share_begin, book_published, book_unpublish }

    public enum ConversionEvent     {follow_book, add_discover_book, save_discover,
        mark_creator, mark_saver, mark_reader}

    public enum AddHighlightEvent   {add_highlight}

    public enum TextSizeEvent       {text_size}

    public enum EditDetailParams    {v2t, s2t, highlight, color, style}

    public enum ViewDetailEvent     {view_detail}

    public enum SummaryEvent        {summary_end}

    public enum StoreEvent          {store_app_visit}

    public enum EmailEvent          {send_email}

    public enum RateEvent           {rate_stars}

    public enum GoalsEvent          {goals_books, goals_remember, goals_action, goals_done}

    public enum RTPEvent            {perm_ask, perm_granted, perm_denied}

    public enum MultiSelectEvent    {multi_sel_enter, multi_sel_exit, multi_sel_delete}
    public enum MultiSelectSource   {delete, share}

    public enum SuccessEvent
    {
        photo_camera_success, photo_gallery_success, crop_success,
        s2t_camera_success, s2t_gallery_success, s2t_url_success, v2t_success
    }

    public enum ErrorEvent
    {
        photo_camera_fail, photo_gallery_fail, crop_fail,
        s2t_camera_fail, s2t_gallery_fail, s2t_url_fail, v2t_fail, out_of_memory
    }

    public enum RememberEvent       {add_remember_activity, remove_remember_activity, remember_activity_done}

    // order of books / order of contents inside one book
    public enum OrderEvent          {order_books, order_content}

    public enum BookSearchEvent     {search_book, search_click, search_click_manual, search_dismiss_manual }

    /**
     * Constant names are the SharedPreferences keys, so renaming one starts that count from an
     * empty set on every device.
     */
    public enum AnalyticsSharedPreferenceKey { save_documents, save_document_vitals, add_highlight_vitals, read_documents_vitals }

    public enum ClickType           { floating, grid, list }

    /**
     * The name of the constant is sent as the btnid parameter of each click event.
     */
    public enum ClickId             {context_show, context_cancel, edit, vital, gallery_item, highlight,
                                        idea, quote, alarm, action,
        txt_hgh, book, discovery_vital, unlock_vital, facebook,
        gmail, login, create, reset, see_password, change_password,
        back, later, cancel, delete, done, left, right,
        search, clear, terms, paywall_terms, paywall_privacy, privacy,
        view_source, open, v2t,
        photo, s2t, gallery, write, select,
        stats, book_profile, user_profile,
        edit_sharable, remove_shared, profile, close,
        yes, no, reconnect, dismiss, start, retry,
        go_to_store, view_grid, view_list, edit_vital, log_to_kindle, headsets,
        save, keyboard_s2t_expand, keyboard_s2t_collapse, keyboard_s2t_camera, keyboard_s2t_gallery,
        keyboard_v2t, keyboard_hgh, preview, preview_close, ocr_one_line, ocr_word_break,
        record, type, capture, extract, save_remember, remember_highlight, remember_idea,
        share_change_to_public, share_change_to_private, share_public_continue,
        book_detail_privacy,vital_more,
        share_canceled, privacy_cancel, share_edit, share_privacy, share_share,
        follow, unfollow,
        add_book, add_highlight, add_quote, add_idea, add_action,
        save_shared, save_heart,

        saveNote, skipNote,

        disable_remember,

        share_vital, share_profile, share_book_profile, create_idea, create_action, create_quote,
        beautify, remember, list_activities, inner_share,
        item_card_share, item_card_privacy, item_card_stats,
        open_inspired,
        story_play, story_book, story_user, story_listen, show_story,

        share_picture, share_link,

        post_comment, delete_comment,

        edit_session, delete_session, delete_note, select_books, delete_collection, add_to_collection, delete_book,

        mark_finish_later, mark_finished,

        // subscription
        option, switch_morning, switch_midday, switch_evening, subscribe, press_continue,
        paywall_close, paywall_subscribe, adjust_daily, adjust_yearly,

        finished_collection, start_session, resume_session,

        mark_to_read, mark_read, view_notes,

        more_mark_finished, more_mark_finished_later,
        more_add_to_list, more_edit_book, more_delete_book, set_start_date,
        set_finished_date
    };

    public enum ClickEvent          {click}

    public enum KindleSource        {deep_link, onboarding, settings, vitals, start_up}

    public enum KindleEvent         {kindle_login,
        kindle_logout, kindle_connection_lost,
        kindle_import, kindle_import_done, kindle_webview }

    public enum OnboardingSource    {start_up, settings}
    public enum OnboardingEvent     {onboarding_start, onboarding_done, onboarding_skip}

    public enum ApplicationState {background, foreground}
    public enum ApplicationStateEvent {app_state}

    public boolean getRecord()  {
        try {
            mLock.lock();
            return mRecord;
        } finally {
            mLock.unlock();
        }
    }
    /**
     * Flushes before switching mode, so events buffered so far go out while the lock is held and
     * none slip in between the flush and the change.
     */
    public void setRecord(boolean value, boolean flush) {
        mLock.lock();

        if (flush)
            flushRecorded();

        mRecord = value;

        mLock.unlock();
    }
    /**
     * True while buffered events are waiting to be flushed.
     */
    public boolean hasRecords() {
        try {
            mLock.lock();
            return (mMessages.size() != 0);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Sends buffered events in the order they were logged, each through logCore, so they reach
     * both services.
     */
    public void flushRecorded() {
        mLock.lock();

        try {
            for (LoggedMessage message : mMessages) {
                logCore(message.event, message.params);
                displayDebug("flush : ", message.event, message.params);
            }
        } finally {
            // Clearing in the finally block empties the buffer even if a send throws, so events
            // after a failing one are dropped rather than sent twice on a later flush.
            mMessages.clear();

            mLock.unlock();
        }
    }

    /**
     * Null keys are skipped. Null values are shown as "null".
     */
    private void displayDebug(String origin, Object event, Bundle params) {
        // Builds a single verbose log line such as "live : click btnid=edit index=0" from the
        // origin prefix, the event and each key=value pair.
        StringBuilder builder = new StringBuilder(origin);
        builder.append(event.toString());
        for (String key : params.keySet()) {
            if (key == null)
                continue;
            builder.append(" ");
            builder.append(key);
            builder.append("=");
            builder.append(String.valueOf(params.get(key)));
        }

        Log.v(TAG, builder.toString());
    }

    /**
     * Firebase takes the Bundle as is; Amplitude needs JSON, so each value is converted first.
     */
    private void logCore(Object event, Bundle params) {
        mFirebaseAnalytics.logEvent(event.toString(), params);

        JSONObject jsObject = new JSONObject();
        for (String key : params.keySet()) {
            try {
                // JSONObject.wrap turns Bundle values into JSON-friendly forms; a key whose put
                // throws JSONException is left out and the other keys are still sent.
                jsObject.put(key, JSONObject.wrap(params.get(key)));
            } catch (JSONException e) {
            }
        }

        mAmplitudeClient.logEvent(event.toString(), jsObject);
    }

    /**
     * Repeats of the last screen are ignored, so a screen that is rebuilt without a change
     * produces no second event until invalidateScreens clears mLastScreen.
     */
    public void logScreen(AnalyticsContext context) {
        if (context.equals(mLastScreen))
            return;

        // Keeps its own AnalyticsContext built from the argument on the first call and updates it
        // in place after that.
        if (mLastScreen == null)
            mLastScreen = new AnalyticsContext(context);
        else mLastScreen.set(context);

        // read books counting ...
        if (context.getDiscover()) {
            // Only discover screens named idea, quote, story_page or story_end count as reading a
            // book.
            switch (context.getName()) {
                case "idea":
                case "quote":
                case "story_page":
                case "story_end" : {
                    String key = AnalyticsSharedPreferenceKey.read_documents_vitals.toString();

                    // The set returned by getStringSet must not be changed in place, so a copy is
                    // edited and written back.
                    Set<String> readSet = new HashSet<>(mSharedPref.getStringSet(key, new HashSet<>()));
                    // A book id is stored only once and never when it equals
                    // AnalyticsContext.getNONE(); commit writes synchronously.
                    if (context.getBookid() != AnalyticsContext.getNONE() && ! readSet.contains(context.getBookid())) {
                        readSet.add(context.getBookid());

                        SharedPreferences.Editor editor = mSharedPref.edit();
                        editor.putStringSet(key, readSet);
                        editor.commit();
                    }

                    // With three or more distinct books read, mark_reader is logged on every
                    // counted screen, e.g. a fourth idea screen of an already counted book logs it
                    // again.
                    if (readSet.size() >= 3)
                        log(ConversionEvent.mark_reader, new Bundle());
                } break;
            }
        }

        // Every screen change, counted or not, ends in a "screen" event carrying the context's
        // parameters.
        Bundle params = new Bundle();
        context.applyTo(params);

        log("screen", params);
    }

    /**
     * Short form for clicks with no layout detail: saves get extra conversion handling, then every
     * click is logged as floating at page 0, index 0.
     */
    public void logClick(ClickId click, AnalyticsContext context) {
        switch (click) {
            // Both save buttons count toward becoming a saver and also log save_discover with the
            // screen context.
            case save_shared:
            case save_heart: {
                Bundle params = new Bundle();
                context.applyTo(params);
                log(ConversionEvent.save_discover, params);

                // save counting ...
                String key = AnalyticsSharedPreferenceKey.save_document_vitals.toString();

                // Same copy, check and commit pattern as the read counting in logScreen, applied
                // to a separate preference key.
                Set<String> saveSet = new HashSet<>(mSharedPref.getStringSet(key, new HashSet<>()));
                if (context.getBookid() != AnalyticsContext.getNONE() && ! saveSet.contains(context.getBookid())) {
                    saveSet.add(context.getBookid());

                    SharedPreferences.Editor editor = mSharedPref.edit();
                    editor.putStringSet(key, saveSet);
                    editor.commit();
                }

                // Once two distinct books have been saved, mark_saver is logged on each later save
                // click.
                if (saveSet.size() >= 2)
                    log(ConversionEvent.mark_saver, new Bundle());

            } break;
        }

        logClick (click, context, ClickType.floating, 0, 0);
    }

    /**
     * The single click event carries button id, page, index and click type on top of the context
     * parameters.
     */
    public void logClick(ClickId id, AnalyticsContext context, ClickType type, float page, int index) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.btnid.name(), id.name());
        params.putFloat(Params.page.name(), page);
        params.putInt(Params.index.name(), index);
        params.putString(Params.type.name(), type.name());

        log(ClickEvent.click, params);
    }

    /**
     * Every helper in the class ends here; the lock keeps the mRecord check and the send or
     * buffering together so a concurrent setRecord cannot split them.
     */
    public void log(Object event, Bundle params) {
        mLock.lock();
        try {
            if (mRecord) {
                // The Bundle is kept by reference until the flush, so callers must not change it
                // after logging.
                mMessages.add(new LoggedMessage(event, params));
                displayDebug("record : ", event, params);
            } else {
                logCore(event, params);
                displayDebug("live : ", event, params);
            }
        } finally {
            mLock.unlock();
        }
    }

    public enum BuyBookEvent        { buy_book }

    public enum CameraEvent         { camera_id, photo_capture }

    public enum OrientationType     { portrait, landscape }

    enum RotationEvent              { screen_rotate }

    /**
     * User properties are refreshed before anything else, so even a login with no provider id
     * updates Firebase's user id.
     */
    public void logLogin(MainApplication application, boolean register) {
        updateUserProperties(application.getCurrentUser());

        String authProviderName = application.getSessionManager().getProviderId();
        // Without a provider id no login or register event is sent.
        if (authProviderName == null)
            return;

        LoginEvent event = register ? LoginEvent.register : LoginEvent.login;

        Bundle params = new Bundle();
        params.putString(Params.source.name(), authProviderName);
        log(event, params);
    }

    /**
     * The source is the LoginSource mapped from the session's auth provider, e.g. an AuthProvider
     * with ordinal 1 reports "gmail".
     */
    public void log(LoginEvent event, MainApplication application) {
        SessionManager session = application.getSessionManager();
        LoginSource source = LoginSource.get(session.getAuthProvider());

        Bundle params = new Bundle();
        params.putString(Params.source.name(), source.name());
        log(event, params);
    }

    public void log(BookSearchEvent event, AnalyticsContext context, String bookId, int count, int interaction, int results, boolean response, Integer index, Float page) {
        Bundle params = new Bundle();
        // Uses screenApplyTo rather than applyTo, unlike most helpers here.
        context.screenApplyTo(params);
        params.putString(Params.uid.name(), bookId);
        params.putInt(Params.interaction.name(), interaction);
        params.putInt(Params.count.name(), count);
        params.putInt(Params.results.name(), results);
        params.putBoolean(Params.response.name(), response);
        // Index and page are optional; null leaves the key out instead of sending a zero.
        if (index != null)
            params.putInt(Params.index.name(), index);
        if (page != null)
            params.putFloat(Params.page.name(), page);

        // Passed as the constant's name String, so buffered entries hold a String event rather
        // than the enum.
        log (event.name(), params);
    }

    /**
     * Counts words split on spaces, line breaks, tabs, commas, dots and semicolons; "Hello, world.
     * foo" splits into three pieces and gives 3.
     */
    public static int getNumWords(String message) {
        String pattern = "[ \\n\\r\\t,.;]+"; //gets words delimited by space, new-line, return, tab, comma, dot and semicolon
        // Null or empty text gives 0 without splitting.
        String[] words = TextUtils.isEmpty(message) ? new String[0] : message.split(pattern);
        // A leading delimiter makes split return an empty first piece, e.g. ", a" gives ["", "a"],
        // so empty pieces are skipped and the count is 1.
        int numWords = 0;

        for (String word : words)
            if (!TextUtils.isEmpty(word))
                numWords++;

        return numWords;
    }

    /**
     * Returns the last four characters: "abcdef" gives "cdef", "abc" is returned whole, and null
     * or empty gives "".
     */
    public static String getSmall(String message) {
        final int MAX = 4;

        if (TextUtils.isEmpty(message))
            return "";

        int length = message.length();
        // A string of exactly four characters passes this check and substring(0, 4) returns it
        // unchanged.
        if (length < MAX)
            return message;

        return message.substring(length - MAX, length);
    }

    /**
     * Documents not yet stored report "new" instead of an id.
     */
    public static String getId(BVDocument document) {
        if (document.isDocumentInDatabase())
            return document.getDocumentId();
        return "new";
    }

    public void log(OnboardingEvent event, OnboardingSource source) {
        Bundle params = new Bundle();
        params.putString(Params.source.name(), source.name());
        log(event, params);
    }

    /**
     * Source, book count and highlight count are each optional; a null argument omits its key.
     */
    public void log(KindleEvent event, KindleSource source, Integer books, Integer highlights) {
        Bundle params = new Bundle();

        if (source != null)
            params.putString(Params.source.name(), source.name());

        if (books != null)
            params.putInt(Params.books.name(), books);

        if (highlights != null)
            params.putInt(Params.highlights.name(), highlights);

        log (event, params);
    }

    /**
     * Null or empty permission arrays log nothing.
     */
    public void log(RTPEvent event, AnalyticsContext context, String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions [i];
            if (i != 0)
                builder.append(",");

            // Four permissions get short labels; any other appends nothing but still gets its
            // comma, so [CAMERA, other, RECORD_AUDIO] gives "camera,,microphone".
            switch (permission) {
                case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                    builder.append("manage_ext_storage");
                    break;
                case Manifest.permission.CAMERA:
                    builder.append("camera");
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    builder.append("ext_storage");
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    builder.append("microphone");
                    break;
            }
        }

        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.permissions.name(), builder.toString());

        log (event, params);
    }

    public void log(RateEvent event, AnalyticsContext context, int stars) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putInt(Params.stars.name(), stars);

        log (event, params);
    }

    public void log(GoalsEvent event, AnalyticsContext context, int value) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putInt(Params.value.name(), value);

        log (event, params);
    }

    public void log(ErrorEvent event, AnalyticsContext context, String message) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.error.name(), message);

        log (event, params);
    }

    public void log(SuccessEvent event, AnalyticsContext context, Integer words, Integer length) {
        Bundle params = new Bundle();
        context.applyTo(params);

        if (words != null)
            params.putInt(Params.words.name(), words);

        if (length != null)
            params.putInt(Params.length.name(), length);

        log (event, params);
    }

    /**
     * Every share type goes out under the one share event, with the type as a parameter.
     */
    public void log(ShareType event, AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.type.name(), event.name());

        log (SharesEvent.share, params);
    }

    public void log(StoreEvent event, AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        log (event, params);
    }

    public void log(SummaryEvent event, AnalyticsContext context, float view_ratio) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putFloat(Params.view_ratio.name(), view_ratio);
        log (event, params);
    }

    /**
     * Flags are sent as "true"/"false" strings rather than booleans, and the font flag is stored
     * under the style key.
     */
    public void log(EditDetailEvent event, boolean v2t, boolean s2t, boolean hgh, boolean font, boolean color) {
        Bundle params = new Bundle();
        params.putString(EditDetailParams.v2t.name       (), Boolean.toString(v2t));
        params.putString(EditDetailParams.s2t.name       (), Boolean.toString(s2t));
        params.putString(EditDetailParams.highlight.name (), Boolean.toString(hgh));
        params.putString(EditDetailParams.style.name     (), Boolean.toString(font));
        params.putString(EditDetailParams.color.name     (), Boolean.toString(color));
        log (event, params);
    }

    /**
     * Sends the new size as value and the previous size as old_value.
     */
    public void log(TextSizeEvent event, AnalyticsContext context, float size, float asIs) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putFloat(Params.value.name(), size);
        params.putFloat(Params.old_value.name(), asIs);
        log(event, params);
    }

    public void log(OrderEvent event) {
        Bundle params = new Bundle();
        log(event, params);
    }

    /**
     * The document parameter is the resource type's name in lower case.
     */
    public void log(RememberEvent event, String remember, ResourceType resourceType, AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.activity.name(), remember);
        params.putString(Params.document.name(), resourceType.name().toLowerCase());
        log (event, params);
    }

    public void log(ApplicationState state) {
        Bundle params = new Bundle();
        params.putString(Params.state.name(), state.name());
        log(ApplicationStateEvent.app_state, params);
    }

    public enum    ShareState       {all, partial}
    /**
     * The event follows the vital's own public flag, while the state parameter follows the
     * published argument: all when true, partial when false.
     */
    public void    logShareVital(Vital vital, AnalyticsContext context, boolean published) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.state.name(), published ? ShareState.all.name() : ShareState.partial.name());
        log (vital.getIsPublic() ? ShareEvent.book_published : ShareEvent.book_unpublish, params);
    }

    public void    logShareBegin(boolean withSignature, AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        // The signature flag is reported under the published key.
        params.putBoolean(Params.published.name(), withSignature);
        log (ShareEvent.share_begin, params);
    }


    /**
     * Same parameters as logRequestLogin, but sent as anonymous_upgrade.
     */
    public void    logAnonymousUpgrade(AnalyticsContext context, RequestLoginType upgradeType) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.type.name(), upgradeType.name());
        log (RequestLoginEvent.anonymous_upgrade, params);
    }

    public void    logRequestLogin(AnalyticsContext context, RequestLoginType requestType) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.type.name(), requestType.name());
        log (RequestLoginEvent.request_login, params);
    }

    /**
     * After this the next logScreen call is sent even if it repeats the last screen.
     */
    public void    invalidateScreens() {
        mLastScreen = null;
    }

    public void    logOrientation(AnalyticsContext context, OrientationType event) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.mode.name(), event.name());
        log (RotationEvent.screen_rotate, params);
    }

    /**
     * Carries no context; the camera id goes under the value key.
     */
    public void    logCameraId(int id) {
        Bundle params = new Bundle();
        params.putInt(Params.value.toString(), id);
        log (CameraEvent.camera_id, params);
    }

    public void    logPhotoCapture(AnalyticsContext context, OrientationType event) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.mode.name(), event.name());

        log (CameraEvent.photo_capture, params);
    }

    /**
     * Entering and leaving selection share one parameter set; the flag only picks the event.
     */
    public void    logMultiSelectChange(boolean enter, AnalyticsContext context, MultiSelectSource source, int selected) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.source.name(), source.name());
        params.putInt(Params.count.name(), selected);
        log(enter ? MultiSelectEvent.multi_sel_enter : MultiSelectEvent.multi_sel_exit, params);
    }
    /**
     * Reports how many items were selected and how many were actually deleted.
     */
    public void    logMultiSelectDelete(AnalyticsContext context, int selected, int deleted) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putInt(Params.count.name(), selected);
        params.putInt(Params.delete.name(), deleted);
        log(MultiSelectEvent.multi_sel_delete, params);
    }

    /**
     * Sends the discover item's book and follower count without screen context.
     */
    public void logBuyBook(DiscoverItem item) {
        Bundle params = new Bundle();
        params.putString(Params.book.name(), item.getBook());
        params.putInt(Params.followers.name(), item.getFollowers());
        log(BuyBookEvent.buy_book, params);
    }

    public void logDiscoverBookConversion(ConversionEvent event, String bookId) {
        Bundle params = new Bundle();
        params.putString(Params.book.name(), bookId);
        log (event, params);
    }

    /**
     * Each highlight is logged with its path, then the vital is counted toward the creator mark.
     */
    public void logAddHighlight(Vital vital, HighlightPath path) {
        Bundle params = new Bundle();
        params.putString(Params.type.name(), path.name());
        log (AddHighlightEvent.add_highlight, params);

        // check vitals
        String key = AnalyticsSharedPreferenceKey.add_highlight_vitals.toString();
        Set<String> highlightVitals = new HashSet<>(mSharedPref.getStringSet(key, new HashSet<>()));

        // The vital's database id is added to the persisted set only once, written with a
        // synchronous commit.
        if (! highlightVitals .contains(vital.getDocumentDbId())) {
            highlightVitals.add(vital.getDocumentDbId());

            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putStringSet(key, highlightVitals);
            editor.commit();
        }

        // 2 or more vitals
        if (highlightVitals.size() >= 2)
            log(ConversionEvent.mark_creator, new Bundle());
    }

    public void logSendEmail(String subject, AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putString(Params.subject.toString(), subject);
        log (EmailEvent.send_email, params);
    }

    /**
     * auth is "1" when a user is signed in and "0" otherwise; a null uid clears Firebase's user id
     * on sign-out.
     */
    public void updateUserProperties(FirebaseUser user) {
        mFirebaseAnalytics.setUserProperty(Params.auth.name(), user != null ? "1" : "0");
        String uid = user != null ? user.getUid() : null;
        mFirebaseAnalytics.setUserId(uid);
    }

    /**
     * Writes to Firebase only; Amplitude gets no matching property.
     */
    public void setUserProperty(String property, String value) {
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    /**
     * The page URL is sent under the path key.
     */
    public void logKindleVisible(KindleSource source, String url) {
        Bundle params = new Bundle();
        params.putString(Params.source.name(), source.name());
        params.putString(Params.path.name(), url);
        log (KindleEvent.kindle_webview, params);
    }

    public void logJustExplore() {
        log (LoginEvent.just_explore, new Bundle());
    }

    public void logAudioProgress(AnalyticsContext context) {
        Bundle params = new Bundle();
        context.applyTo(params);
        log(Name.audio_progress, params);
    }

    /**
     * Reports the three goal values chosen at completion: books per month, remember and action.
     */
    public void logGoalsDone(AnalyticsContext context, Goals good) {
        Bundle params = new Bundle();
        context.applyTo(params);
        params.putInt(Params.books.name(), good.getBooksPerMonth());
        params.putInt(Params.remember.name(), good.getRemember());
        params.putInt(Params.action.name(),good.getAction());
        log(GoalsEvent.goals_done, params);
    }

    /**
     * Onboarding completion is only logged when both source and state are known.
     */
    public void logDone(OnboardingSource source, OnboardingDoneState state) {
        if (source == null || state == null)
            return;

        Bundle params = new Bundle();
        params.putString(Params.source.name(), source.name());
        params.putString(Params.done.name(), state.name());

        log (OnboardingEvent.onboarding_done, params);
    }
}
