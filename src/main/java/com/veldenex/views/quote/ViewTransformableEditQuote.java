/*
 * Text editor that shrinks its font until the text fits the view's height, then paints a filled
 * background behind the text. The background is either one rounded rectangle around all the lines
 * or a ribbon that follows each line's width, with rounded joins between lines. Size changes,
 * edits, batch-edit ends and the font and background-type setters call relayout. relayout resets
 * the size to baseTextSize, bisects it down with searchTextSize when the text is too tall, derives
 * cornerRadius and allocates one rectangle per line. onDraw fills those rectangles from the live
 * layout, evens out near-equal neighbours, computes localBounds and rebuilds outlinePath before
 * drawing it under the text; getLocalBound hands localBounds to the transformer.
 */
package com.veldenex.views.quote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.veldenex.activities.quote_new.params.QuoteParams;

import app.util.ViewUtils;
import app.util.RectUtils;

public class ViewTransformableEditQuote extends EditText implements ViewAffineTransformer.Transformable {
    /**
     * Requested size in pixels; relayout restores it before each fit, so a shrunk size never
     * becomes the next starting point.
     */
    float baseTextSize = 0;
    String lastText = "invalid t3xt";
    int lastWidth = -1;
    int lastHeight = -1;
    QuoteParams.EffectType textEffect = QuoteParams.EffectType.none;
    QuoteParams.AlignType alignType = QuoteParams.AlignType.center;
    QuoteParams.BackgroundType backgroundType = QuoteParams.BackgroundType.none;
    Path outlinePath = new Path();
    Paint fillPaint = new Paint();
    /**
     * Radius for every rounded piece, set in relayout from the first line box and capped by the
     * padding; it stays zero until a non-none background type is laid out.
     */
    float cornerRadius = 0;
    RectF boundsF = new RectF();
    Rect tempBounds = new Rect();
    /**
     * Scratch matrix reused by addScaledPath for each corner shape it places.
     */
    Matrix matrix = new Matrix();

    /**
     * Unit fillets for the inner corner where a narrower line meets a wider neighbour, by quadrant
     * in y-down coordinates: 0 lower-left, 1 lower-right, 2 upper-left, 3 upper-right.
     */
    Path[] concaveCorners = new Path[4];
    /**
     * Quarter discs of radius 1 about the origin: 0 upper-left, 1 upper-right, 2 lower-left, 3
     * lower-right.
     */
    Path[] convexCorners = new Path[4];

    Rect localBounds = new Rect();
    /**
     * One rectangle per laid-out line, allocated by initLineRects; an entry becomes null for a
     * line holding only a newline, which splits the ribbon into separate blocks.
     */
    Rect[] lineBounds;

    public ViewTransformableEditQuote(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Used by the bound styles: one rounded rectangle over localBounds, which updateTextBounds has
     * already padded by cornerRadius.
     */
    private void updateOutlinePath() {
        boundsF.set(localBounds);
        outlinePath.reset();
        outlinePath.addRoundRect(boundsF, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    /**
     * Gives one layout line's text without its newline, or an empty string when the line holds
     * only whitespace, so such a line measures as zero width.
     */
    private String getLineText(String text, Layout layout, int line) {
        String lineText = text.substring(layout.getLineStart(line), layout.getLineEnd(line));
        lineText = lineText.replace("\n", "");
        if (lineText.trim().length() > 0) {
            return lineText;
        }
        return "";
    }

    /**
     * Callback for searchTextSize; the one in relayout applies each size to the view while
     * measuring, so the last call decides the size left in place.
     */
    interface TextMeasurer {
        float measureHeight(float textSize);
    }

    private void init(Context context) {
        // Captures the size from XML attributes before any fitting shrinks it.
        baseTextSize = getTextSize();

        {
            // White fill until setBackgroundColor replaces the colour; onDraw overrides only its
            // alpha.
            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }

        initCornerPaths();

        ViewAffineTransformer.resetPivot(this);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit re-fits the font, since new text can overflow the height.
                relayout(getWidth(), getHeight());
            }
        });
    }

    @Override
    public boolean isMovable() {
        // Only centred text can be moved by the transformer.
        return alignType == QuoteParams.AlignType.center;
    }

    // Bisects the text size until the measured height falls within [yMin, yMax]; gives up after ten steps.
    void searchTextSize(float lo, float hi, float yMin, float yMax, TextMeasurer measurer) {
        boolean done;
        int fuse = 0;
        do {
            done = true;
            // Each pass measures at the midpoint: too short raises lo, too tall lowers hi, inside
            // the band stops. Example: lo 15, hi 60, band 135 to 150 px; a height of 120 at 37.5
            // moves lo to 37.5, so the next try is 48.75.
            float midPoint = (lo + hi) * 0.5f;
            float mid = measurer.measureHeight(midPoint);
            if (mid < yMin) {
                done = false;
                lo = midPoint;
            } else if (mid > yMax) {
                done = false;
                hi = midPoint;
            }
            fuse++;
            // The fuse trips on the eleventh pass; measuring at lo then leaves the view at the
            // smaller end of the last interval.
            if (fuse > 10) {
                measurer.measureHeight(lo);
                done = true;
            }
        } while (!done);
    }

    /**
     * Fills lineBounds from the view's current layout: horizontal extent from each line's measured
     * width and the alignment, vertical extent from the line box, tightened to the glyphs on a
     * block's first and last line.
     */
    private void fitLineRects() {
        Layout layout = getLayout();
        String text = getText().toString();
        int lineCount = layout.getLineCount();

        // First pass nulls lines made only of a newline, so the second pass sees block edges
        // through null neighbours.
        for (int k = 0; k < lineCount; k++) {
            String lineText = text.substring(layout.getLineStart(k), layout.getLineEnd(k));
            lineText = lineText.replace("\n", "");
            if (TextUtils.isEmpty(lineText)) {
                lineBounds[k] = null;
            }
        }

        for (int k = 0; k < lineCount; k++) {
            if (lineBounds[k] == null) {
                continue;
            }

            Rect prevBounds = null;
            Rect nextBounds = null;

            if (k > 0) {
                prevBounds = lineBounds[k - 1];
            }
            if (k < lineCount - 1) {
                nextBounds = lineBounds[k + 1];
            }

            String lineText = text.substring(layout.getLineStart(k), layout.getLineEnd(k));
            lineText = lineText.replace("\n", "");
            // getLineBounds returns the baseline y, so top holds the baseline, not the top edge;
            // the rect itself receives the full line box.
            int top = getLineBounds(k, lineBounds[k]);

            Paint paint = getPaint();
            // Width comes from the paint rather than the layout, so trailing spaces on the line
            // count toward it.
            float lineWidth = paint.measureText(lineText);

            switch (alignType) {
                case left:
                    lineBounds[k].left = getPaddingLeft();
                    break;
                case right:
                    // Right edge lands on the end padding: width 500, text 300 and end padding 20
                    // give left 180, right 480.
                    lineBounds[k].left = getWidth() - (int) lineWidth - getPaddingEnd();
                    break;
                case center:
                    // Centres within the whole view width, padding included: width 500 and text
                    // 300 give left 100.
                    lineBounds[k].left = (int) ((getWidth() - lineWidth) * 0.5f);
                    break;
            }
            lineBounds[k].right = lineBounds[k].left + (int) lineWidth;

            // Outer edges of a block hug the glyphs: getTextBounds returns offsets from the
            // baseline, top negative, so both are added to it. Inner edges keep the full line box
            // so neighbouring rects touch.
            if (prevBounds == null || nextBounds == null) {
                paint.getTextBounds(lineText, 0, lineText.length(), tempBounds);
                if (prevBounds == null) {
                    lineBounds[k].top = tempBounds.top + top;
                }
                if (nextBounds == null) {
                    lineBounds[k].bottom = top + tempBounds.bottom;
                }
            }
        }
    }

    // Snaps neighbouring line rects to the same edge when their widths differ by less than the corner size.
    private void unifyLineRects() {
        for (Rect rect : lineBounds) {
            if (rect == null) {
                continue;
            }
            // Keeps every rect inside the padding before widths are compared.
            if (rect.left < getPaddingStart()) {
                rect.left = getPaddingStart();
            }
            if (rect.right > getWidth() - getPaddingEnd()) {
                rect.right = getWidth() - getPaddingEnd();
            }
        }

        boolean done = false;
        // Passes repeat until one makes no change, because snapping one pair can bring the next
        // pair within range.
        while (!done) {
            done = true;
            Rect prev = null;

            for (Rect curr : lineBounds) {
                if (curr == null) {
                    // A blank line ends the comparison chain, so separate blocks are never evened
                    // out against each other.
                    prev = null;
                    continue;
                }

                if (prev != null) {
                    float diff = curr.width() - prev.width();
                    // The narrower rect takes the wider one's free edge: right for left alignment,
                    // left for right, both for centre. With cornerRadius 8 and centred widths 100
                    // then 120, the difference 20 is under 24, so the first rect grows to 120.
                    if (0 != diff) {
                        switch (alignType) {
                            case left:
                                if (Math.abs(diff) < cornerRadius * 2) {
                                    if (diff > 0) {
                                        prev.right = curr.right;
                                        done = false;
                                    } else {
                                        curr.right = prev.right;
                                        done = false;
                                    }
                                }
                                break;
                            case center:
                                if (Math.abs(diff) < cornerRadius * 3) {
                                    if (diff > 0) {
                                        prev.left = curr.left;
                                        prev.right = curr.right;
                                        done = false;
                                    } else {
                                        curr.left = prev.left;
                                        curr.right = prev.right;
                                        done = false;
                                    }
                                }
                                break;
                            case right:
                                if (Math.abs(diff) < cornerRadius * 2) {
                                    if (diff > 0) {
                                        prev.left = curr.left;
                                        done = false;
                                    } else {
                                        curr.left = prev.left;
                                        done = false;
                                    }
                                }
                                break;
                        }
                    }
                }

                prev = curr;
            }
        }
    }

    void addRectPath(Path path, float l, float t, float r, float b) {
        path.addRect(l, t, r, b, Path.Direction.CCW);
    }

    /**
     * Scales a unit corner shape to cornerRadius and moves its origin to (x, y) before appending
     * it.
     */
    void addScaledPath(Path path, float x, float y, float scaleX, float scaleY, Path shape) {
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(x, y);
        path.addPath(shape, matrix);
    }

    /**
     * Builds one line's share of the ribbon from overlapping pieces: the line rect, side strips
     * cornerRadius wide, and at each join either fillets or rounded ledges. Which pieces are added
     * depends on which neighbour is wider and on the alignment.
     */
    private void addLineOutline(Path path, Rect prevBound, Rect currLine, Rect nextBound) {
        addRectPath(path, currLine.left, currLine.top, currLine.right, currLine.bottom);

        // The left strip starts cornerRadius lower when the previous line is wider on the left,
        // which only centre or right alignment allows, leaving room for the fillet there.
        addRectPath(path,
                currLine.left - cornerRadius,
                currLine.top + (prevBound != null && prevBound.width() > currLine.width()
                        && (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.right) ? cornerRadius : 0),
                currLine.left,
                currLine.bottom);

        addRectPath(path,
                currLine.right,
                currLine.top + (prevBound != null && prevBound.width() > currLine.width()
                        && (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.left) ? cornerRadius : 0),
                currLine.right + cornerRadius,
                currLine.bottom);

        // Wider line above: fill the ledge between the two edges, round the wider line's bottom
        // outer corner and add a fillet at the join. Only unaligned sides need this, since on the
        // aligned side every line shares the same edge.
        if (prevBound != null && prevBound.width() > currLine.width()) {
            {
                if (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.right) {
                    addRectPath(path, prevBound.left, currLine.top, currLine.left, currLine.top + cornerRadius);
                    addScaledPath(path, prevBound.left, prevBound.bottom, cornerRadius, cornerRadius, convexCorners[2]);
                    addScaledPath(path, currLine.left - cornerRadius, currLine.top + cornerRadius, cornerRadius, cornerRadius, concaveCorners[0]);
                }

                if (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.left) {
                    addRectPath(path, currLine.right, currLine.top, prevBound.right, currLine.top + cornerRadius);
                    addScaledPath(path, prevBound.right, prevBound.bottom, cornerRadius, cornerRadius, convexCorners[3]);
                    addScaledPath(path, currLine.right + cornerRadius, currLine.top + cornerRadius, cornerRadius, cornerRadius, concaveCorners[1]);
                }
            }
        }

        // Mirror case for a wider line below, with the ledge sitting just above that line.
        if (nextBound != null && nextBound.width() > currLine.width()) {
            if (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.right) {
                addRectPath(path, nextBound.left, nextBound.top - cornerRadius, currLine.left - cornerRadius, nextBound.top);
                addScaledPath(path, nextBound.left, nextBound.top, cornerRadius, cornerRadius, convexCorners[0]);
                addScaledPath(path, currLine.left - cornerRadius, currLine.bottom - cornerRadius, cornerRadius, cornerRadius, concaveCorners[2]);
            }

            {
                if (alignType == QuoteParams.AlignType.center || alignType == QuoteParams.AlignType.left) {
                    addRectPath(path, currLine.right + cornerRadius, nextBound.top - cornerRadius, nextBound.right, nextBound.top);
                    addScaledPath(path, nextBound.right, nextBound.top, cornerRadius, cornerRadius, convexCorners[1]);
                    addScaledPath(path, currLine.right + cornerRadius, currLine.bottom - cornerRadius, cornerRadius, cornerRadius, concaveCorners[3]);
                }
            }
        }

        // First line of a block: a strip above it, with both top corners rounded.
        if (prevBound == null) {
            addRectPath(path, currLine.left, currLine.top - cornerRadius, currLine.right, currLine.top);

            addScaledPath(path, currLine.left, currLine.top, cornerRadius, cornerRadius, convexCorners[0]);
            addScaledPath(path, currLine.right, currLine.top, cornerRadius, cornerRadius, convexCorners[1]);
        }

        // Last line of a block: the same strip and rounding below it.
        if (nextBound == null) {
            addRectPath(path, currLine.left, currLine.bottom, currLine.right, currLine.bottom + cornerRadius);

            addScaledPath(path, currLine.left, currLine.bottom, cornerRadius, cornerRadius, convexCorners[2]);
            addScaledPath(path, currLine.right, currLine.bottom, cornerRadius, cornerRadius, convexCorners[3]);
        }
    }

    // Unit-sized corner shapes: convex ones round the outer corners, concave ones fill the joins between lines.
    void initCornerPaths() {
        RectF bounds = new RectF();
        Path shape;

        shape = new Path();
        bounds.left = -1f;
        bounds.top = -1f;
        bounds.right = 1f;
        bounds.bottom = 1f;
        // The arc plus a line back to the origin closes a quarter wedge; -180 sweeping 90 runs
        // from (-1, 0) to (0, -1), the upper-left quadrant.
        shape.addArc(bounds, -180, 90);
        shape.lineTo(0, 0);
        convexCorners[0] = shape;

        shape = new Path();
        bounds.left = -1f;
        bounds.top = -1f;
        bounds.right = 1f;
        bounds.bottom = 1f;
        shape.addArc(bounds, 0, -90);
        shape.lineTo(0, 0);
        convexCorners[1] = shape;

        shape = new Path();
        bounds.left = -1f;
        bounds.top = -1f;
        bounds.right = 1f;
        bounds.bottom = 1f;
        shape.addArc(bounds, 180, -90);
        shape.lineTo(0, 0);
        convexCorners[2] = shape;

        shape = new Path();
        bounds.left = -1f;
        bounds.top = -1f;
        bounds.right = 1f;
        bounds.bottom = 1f;
        shape.addArc(bounds, 0, 90);
        shape.lineTo(0, 0);
        convexCorners[3] = shape;

        // Concave shapes use a unit circle centred one unit off the origin diagonally, so the
        // closed region is the sliver between the arc and the origin corner.
        shape = new Path();
        bounds.left = -2f;
        bounds.top = -2f;
        bounds.right = 0f;
        bounds.bottom = 0f;
        shape.addArc(bounds, 0, 90);
        shape.lineTo(0, 0);
        concaveCorners[2] = shape;

        shape = new Path();
        bounds.left = 0f;
        bounds.top = -2f;
        bounds.right = 2f;
        bounds.bottom = 0f;
        shape.addArc(bounds, -180, -90);
        shape.lineTo(0, 0);
        concaveCorners[3] = shape;

        shape = new Path();
        bounds.left = -2f;
        bounds.top = 0f;
        bounds.right = 0f;
        bounds.bottom = 2f;
        shape.addArc(bounds, 0, -90);
        shape.lineTo(0, 0);
        concaveCorners[0] = shape;

        shape = new Path();
        bounds.left = 0f;
        bounds.top = 0f;
        bounds.right = 2f;
        bounds.bottom = 2f;
        shape.addArc(bounds, -180, 90);
        shape.lineTo(0, 0);
        concaveCorners[1] = shape;
    }

    /**
     * Bound for the lines styles, seeded with the view centre through RectUtils.expandTo and
     * united with every non-null line rect. When the result has width, it is inflated by
     * cornerRadius so the rounded ribbon is covered.
     */
    private void updateContentBounds() {
        RectUtils.setEmpty(localBounds);
        RectUtils.expandTo(localBounds, (int) ((float) getWidth() * 0.5f), (int) ((float) getHeight() * 0.5f));
        for (Rect rect : lineBounds) {
            if (rect != null) {
                RectUtils.union(localBounds, rect);
            }
        }

        if (localBounds.width() > 0) {
            RectUtils.inflate(localBounds, (int) cornerRadius);
        }
    }

    /**
     * Measuring layout with the view's paint and spacing; relayout reads only its height, first
     * line box and line count, none of which depend on the fixed centre alignment.
     */
    Layout createLayout(String text, int textWidth) {
        return new StaticLayout(text, getPaint(),
                textWidth, Layout.Alignment.ALIGN_CENTER, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
    }

    public int getBackgroundColor() {
        return fillPaint.getColor();
    }

    public QuoteParams.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public Typeface getFont() {
        return getTypeface();
    }

    public float getFontSize() {
        return baseTextSize;
    }

    @Override
    public Rect getLocalBound() {
        return localBounds;
    }

    @Override
    public float getMaxScale() {
        return 3f;
    }

    @Override
    public boolean shouldBringToFront() {
        return true;
    }

    @Override
    public boolean isDragLocked() {
        return false;
    }

    public QuoteParams.AlignType getTextAlign() {
        return alignType;
    }

    public QuoteParams.EffectType getTextEffect() {
        return textEffect;
    }

    void initLineRects(Layout layout) {
        int lines = layout.getLineCount();
        // Sized from the measuring layout; onDraw uses the array only while the view's own line
        // count still matches this length.
        lineBounds = new Rect[lines];
        for (int k = 0; k < lines; k++) {
            lineBounds[k] = new Rect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayout() != null) {
            switch (backgroundType) {
                case none: {
                    // No background, but localBounds must still follow the text for the
                    // transformer.
                    updateTextBounds();
                    break;
                }
                case translucent_lines:
                case opaque_lines: {
                    // The view's layout can lag behind the one relayout measured; until the line
                    // counts agree, the previous outline is drawn.
                    if (getLineCount() == lineBounds.length) {
                        fitLineRects();
                        unifyLineRects();
                        updateContentBounds();
                        rebuildOutline();
                    }
                    // 128 gives a half-transparent fill; the alpha is set on each draw and
                    // replaces the alpha of the colour from setBackgroundColor.
                    fillPaint.setAlpha(backgroundType == QuoteParams.BackgroundType.translucent_lines ? 128 : 255);
                    canvas.drawPath(outlinePath, fillPaint);
                    break;
                }
                case translucent_bound:
                case opaque_bound: {
                    updateTextBounds();
                    updateOutlinePath();
                    fillPaint.setAlpha(backgroundType == QuoteParams.BackgroundType.translucent_bound? 128 : 255);
                    canvas.drawPath(outlinePath, fillPaint);
                }
            }
        }
        // Drawn last so the text sits on top of the background.
        super.onDraw(canvas);
    }

    @Override
    public void onEndBatchEdit() {
        super.onEndBatchEdit();

        // A batch edit can replace text in one go, so the fit is refreshed when it closes.
        relayout(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new size means new room for the text, so the font is fitted again.
        relayout(w, h);
    }

    public int relayout(int w, int h) {
        // Nothing to fit before the view has a size.
        if (w == 0 || h == 0) {
            return 0;
        }

        String text = getText().toString();
        int textWidth = w - getPaddingRight() - getPaddingLeft();
        int textHeight = h - getPaddingTop() - getPaddingBottom();
        if (TextUtils.equals(lastText, text) && lastWidth == textWidth && lastHeight == textHeight) {
            return this.lastHeight;
        }

        // Always restarts from the requested size, so text that gets shorter can grow back.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        Layout layout = createLayout(text, textWidth);
        int textHeight2 = layout.getHeight();

        // Too tall: bisect between 5 dp and the requested size for a height at most 5 dp below the
        // free height. The layout is then rebuilt with whatever size the search left set.
        if (textHeight2 > textHeight) {
            float min = ViewUtils.dpToPx(getContext(), 5);
            searchTextSize(min, getTextSize(), textHeight - ViewUtils.dpToPx(getContext(), 5), textHeight, new TextMeasurer() {
                @Override
                public float measureHeight(float textSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    Layout layout = createLayout(text, textWidth);
                    return layout.getHeight();
                }
            });
            textHeight2 = (layout = createLayout(text, textWidth)).getHeight();
        }

        // The returned height includes the vertical padding.
        lastHeight = textHeight2 + getPaddingBottom() + getPaddingTop();

        if (backgroundType != QuoteParams.BackgroundType.none) {
            layout.getLineBounds(0, tempBounds);
            // Radius is 23 % of the first line box, capped by the smallest padding: a 40 px line
            // gives 9.2, cut to 8 by 8 px padding.
            cornerRadius = tempBounds.height() * 0.23f;
            cornerRadius = Math.min(cornerRadius, Math.min(getPaddingBottom(), getPaddingTop()));
            cornerRadius = Math.min(cornerRadius, Math.min(getPaddingLeft(), getPaddingTop()));
            cornerRadius = Math.min(cornerRadius, Math.min(getPaddingRight(), getPaddingTop()));
        }

        if (backgroundType == QuoteParams.BackgroundType.opaque_lines
                || backgroundType == QuoteParams.BackgroundType.translucent_lines) {
            // Fresh rects are needed because the line count may have changed.
            initLineRects(layout);
        }

        // Re-applied because the shadow radius scales with the fitted text size.
        setTextEffect(textEffect);

        return lastHeight;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes only to the text background fill; onDraw then replaces its alpha.
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundType(QuoteParams.BackgroundType backgroundType) {
        // relayout computes the corner radius and line rects the new type needs.
        this.backgroundType = backgroundType;
        relayout(getWidth(), getHeight());
        invalidate();
    }

    public void setFont(Typeface typeFace) {
        // A new face changes line widths and heights, so the size is fitted again.
        setTypeface(typeFace);
        relayout(getWidth(), getHeight());
    }

    public void setFontSize(float textSize) {
        // Stored as the new starting size before relayout fits it.
        baseTextSize = textSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        relayout(getWidth(), getHeight());
    }

    /**
     * Visits the lines in order, skipping null entries; a null neighbour is passed as null, which
     * makes that line close its block on that side.
     */
    private void rebuildOutline() {
        outlinePath.reset();

        int max = this.lineBounds.length;
        for (int k = 0; k < max; k++) {
            Rect prev = k > 0 ? lineBounds[k - 1] : null;
            Rect curr = lineBounds[k];
            Rect next = k < max - 1 ? lineBounds[k + 1] : null;

            if (curr != null) {
                addLineOutline(outlinePath, prev, curr, next);
            }
        }
    }

    public void setTextAlign(QuoteParams.AlignType alignType) {
        this.alignType = alignType;
        // Vertical centring is kept for all three; line rects and bounds follow the new alignment
        // at the next draw, without a relayout.
        switch (alignType) {
            case left:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case right:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case center:
                setGravity(Gravity.CENTER);
                break;
        }

        invalidate();
    }

    public void setTextEffect(QuoteParams.EffectType textEffect) {
        this.textEffect = textEffect;
        // Shadow radius and offset are tied to 10 % of the current text size: at 60 px the shadow
        // gets radius 3 and offset (6, 6).
        float baseRadius = getTextSize() * 0.1f;

        switch (this.textEffect) {
            case none:
                setShadowLayer(0f, 0f, 0f, 0);
                break;
            case shadow:
                setShadowLayer(0.5f * baseRadius, baseRadius, baseRadius, 0x80000000);
                break;
            case outline:
                // A zero-offset shadow draws a glow around the glyphs.
                setShadowLayer(baseRadius, 0, 0, 0x80F1F917);
                break;
        }

        invalidate();
    }

    /**
     * Bound for the none and bound styles: each line's full line box, with its measured width
     * placed by alignment, united into localBounds.
     */
    private void updateTextBounds() {
        Layout layout = getLayout();
        String text = getText().toString();
        int lineCount = layout.getLineCount();

        RectUtils.setEmpty(localBounds);
        for (int k = 0; k < lineCount; k++) {
            String line = getLineText(text, layout, k);
            line = line.replace("\n", "");
            getLineBounds(k, tempBounds);
            float lineWidth = getPaint().measureText(line);
            tempBounds.left = ((int) ((getWidth() - lineWidth) * 0.5f));

            switch (alignType) {
                case left:
                    tempBounds.left = getPaddingLeft();
                    break;
                case right:
                    tempBounds.left = getWidth() - (int) lineWidth - getPaddingEnd();
                    break;
                case center:
                    tempBounds.left = (int) ((getWidth() - lineWidth) * 0.5f);
                    break;
            }
            tempBounds.right = tempBounds.left + (int) lineWidth;

            RectUtils.union(localBounds, tempBounds);
        }

        // Padding by cornerRadius makes room for the rounded corners outside the text.
        if (localBounds.width() > 0) {
            RectUtils.inflate(localBounds, (int) cornerRadius);
        }
    }
}
