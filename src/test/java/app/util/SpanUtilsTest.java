package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import spans.BackgroundSpan;
import spans.BoldSpan;

/** The rich text rules that the highlight and idea editors rest on: styled ranges, and their HTML form. */
@RunWith(RobolectricTestRunner.class)
public class SpanUtilsTest {
    static final int YELLOW = 0xFFFFE08A;
    static final int BLUE = 0xFF8AD4FF;

    @Test
    public void styledTextSurvivesItsHtmlForm() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableString text = new SpannableString("read more books");
        text.setSpan(new BoldSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new BackgroundSpan(YELLOW), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String html = SpanUtils.toHtml2(context, new SpannableString(text));
        SpannableString read = SpanUtils.fromHtml(context, html);

        assertEquals("read more books", read.toString());
        BoldSpan[] bolds = read.getSpans(0, read.length(), BoldSpan.class);
        assertEquals(1, bolds.length);
        assertEquals(0, read.getSpanStart(bolds[0]));
        assertEquals(4, read.getSpanEnd(bolds[0]));
        BackgroundSpan[] highlights = read.getSpans(0, read.length(), BackgroundSpan.class);
        assertEquals(1, highlights.length);
        assertEquals(YELLOW, highlights[0].getBackgroundColor());
        assertEquals(5, read.getSpanStart(highlights[0]));
        assertEquals(9, read.getSpanEnd(highlights[0]));
        // The editors compare what was loaded with what is shown to know whether anything changed.
        assertTrue(SpanUtils.areEquivalent(read, text));
        read.setSpan(new BackgroundSpan(BLUE), 10, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertFalse(SpanUtils.areEquivalent(read, text));
    }

    @Test
    public void highlightingInsideAnotherColourSplitsIt() {
        Spannable text = new SpannableStringBuilder("0123456789");
        BackgroundSpan yellow = new BackgroundSpan(YELLOW);
        text.setSpan(yellow, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpanUtils.helper.applyBackgroundSpan(text, new BackgroundSpan(BLUE), 3, 6);

        BackgroundSpan[] spans = text.getSpans(0, 10, BackgroundSpan.class);
        assertEquals(3, spans.length);
        StringBuilder ranges = new StringBuilder();
        for (int offset = 0; offset < 10; offset++) {
            Integer color = SpanUtils.helper.backgroundColorAt(offset + 1, text);
            ranges.append(color == null ? '-' : color == YELLOW ? 'y' : color == BLUE ? 'b' : '?');
        }
        assertEquals("yyybbbyyyy", ranges.toString());
        // The right part is a copy: one span object can style only one range.
        BackgroundSpan right = text.getSpans(7, 8, BackgroundSpan.class)[0];
        assertNotSame(yellow, right);
        assertEquals(YELLOW, right.getBackgroundColor());
    }
}
