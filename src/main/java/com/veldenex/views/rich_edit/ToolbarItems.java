/*
 * Builds the list of entries for a ViewKeyboardBar in fixed layouts, and keeps a field pointing at
 * each entry it adds. Each load method starts from an empty list through clearItems;
 * loadExtendedItems does so by way of loadCameraAndHighlight. The microphone entry is added only
 * when TextCapture.hasSpeechRecognizer returns true, so microphoneItem can stay null. The five
 * highlight colour entries live in highlightGroup's child list, not in this list. Every entry uses
 * Analytics.ClickId.action.
 */
package com.veldenex.views.rich_edit;

import android.content.Context;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.views.keyboard_bar.ViewKeyboardBar;
import com.underline.booktracker.R;

import app.util.TextCapture;

import java.util.ArrayList;

class ToolbarItems extends ArrayList<ViewKeyboardBar.Item> {
    /**
     * Each field is null until a load method adds that entry. clearItems resets them all, so an
     * entry missing from the current layout stays null.
     */
    ViewKeyboardBar.Item cameraItem;
    ViewKeyboardBar.Item microphoneItem;
    ViewKeyboardBar.Item addItem;
    /**
     * These five are set while highlightGroup's child list is being filled, so the objects are
     * held there and not in this list.
     */
    ViewKeyboardBar.Item butterMilkItem;
    ViewKeyboardBar.Item reefItem;
    ViewKeyboardBar.Item frenchPassItem;
    ViewKeyboardBar.Item yourPinkItem;
    ViewKeyboardBar.Item eraseItem;
    /**
     * Carries the five highlight colour entries as its child list.
     */
    ViewKeyboardBar.SelectableImageItem highlightGroup;
    ViewKeyboardBar.SelectableImageItem boldItem;
    ViewKeyboardBar.SelectableImageItem italicItem;
    ViewKeyboardBar.SelectableImageItem underlineItem;

    public ToolbarItems() {}

    public void clearItems() {
        // The fields are cleared along with the list, so no reference from an earlier layout
        // survives.
        clear();
        cameraItem = null;
        microphoneItem = null;
        addItem = null;
        butterMilkItem = null;
        reefItem = null;
        frenchPassItem = null;
        yourPinkItem = null;
        eraseItem = null;
        highlightGroup = null;
        boldItem = null;
        italicItem = null;
        underlineItem = null;

    }

    public void loadCameraAndHighlight(Context context) {
        clearItems();
        Analytics.ClickId clickId = Analytics.ClickId.action;
        add(cameraItem = new ViewKeyboardBar.ImageItem(clickId, R.drawable.input_camera, null));

        // Only with a speech recognizer; otherwise microphoneItem stays null from clearItems.
        if (TextCapture.hasSpeechRecognizer(context)) {
            add(microphoneItem = new ViewKeyboardBar.ImageItem(clickId, R.drawable.input_microphone, null));
        }

        // The anonymous ArrayList subclass fills itself in its initializer block and assigns the
        // five colour fields of this ToolbarItems as it goes. The group is the last entry, so this
        // layout has two or three items.
        add(highlightGroup = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_highlight, new ArrayList<ViewKeyboardBar.Item>() {{
            Analytics.ClickId clickId1 = Analytics.ClickId.action;
            add(butterMilkItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_butter_milk, null));
            add(reefItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_reef, null));
            add(frenchPassItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_french_pass, null));
            add(yourPinkItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_your_pink, null));
            add(eraseItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_erase, null));
        }}));
    }

    /**
     * At most two entries: the camera always, and the microphone only with a speech recognizer.
     */
    public void loadCameraAndMicrophone(Context context) {
        clearItems();
        Analytics.ClickId clickId = Analytics.ClickId.action;
        add(cameraItem = new ViewKeyboardBar.ImageItem(clickId, R.drawable.input_camera, null));
        if (TextCapture.hasSpeechRecognizer(context)) {
            add(microphoneItem = new ViewKeyboardBar.ImageItem(clickId, R.drawable.input_microphone, null));
        }
    }

    /**
     * Builds on loadCameraAndHighlight, which clears the list, then appends four entries. That
     * gives six or seven in this order: camera, microphone if present, highlight, add, bold,
     * italic, underline.
     */
    public void loadExtendedItems(Context context)
    {
        loadCameraAndHighlight(context);
        Analytics.ClickId clickId = Analytics.ClickId.action;
        add(addItem = new ViewKeyboardBar.ImageItem(clickId, R.drawable.input_add, null));
        // Bold, italic and underline are SelectableImageItem with no child list, unlike
        // highlightGroup.
        add(boldItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_bold, null));
        add(italicItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_italic, null));
        add(underlineItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_underline, null));
    }

    /**
     * No camera or add entry here. The list holds four or five items and starts with the
     * microphone when a recognizer exists.
     */
    public void loadMicrophoneAndHighlight(Context context) {
        clearItems();
        if (TextCapture.hasSpeechRecognizer(context)) {
            add(microphoneItem = new ViewKeyboardBar.ImageItem(Analytics.ClickId.action, R.drawable.input_microphone, null));
        }
        Analytics.ClickId clickId = Analytics.ClickId.action;


        // The same five colour children as in loadCameraAndHighlight, built anew, so each call
        // assigns fresh objects to the colour fields.
        add(highlightGroup = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_highlight, new ArrayList<ViewKeyboardBar.Item>() {{
            Analytics.ClickId clickId1 = Analytics.ClickId.action;
            add(butterMilkItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_butter_milk, null));
            add(reefItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_reef, null));
            add(frenchPassItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_french_pass, null));
            add(yourPinkItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_your_pink, null));
            add(eraseItem = new ViewKeyboardBar.ImageItem(clickId1, R.drawable.input_highlight_erase, null));
        }}));
        add(boldItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_bold, null));
        add(italicItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_italic, null));
        add(underlineItem = new ViewKeyboardBar.SelectableImageItem(clickId, R.drawable.input_underline, null));
    }
}
