// Stand-in for MPAndroidChart's BarChart (not served by any registry here): a view that draws the
// bars of its data over a value axis, with the x labels below and a legend of the bar sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    /** The width of a bar, in x units. */
    private static final float BAR_WIDTH = 0.85f;
    /** Roughly how many steps the value axis is divided into. */
    private static final int VALUE_STEPS = 5;

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final RectF content = new RectF();
    private final DecimalFormat numberFormat = new DecimalFormat("#.##");
    private BarData data;
    /** dp */
    private float extraBottomOffset;
    private float visibleXRangeMinimum;

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Room below the x labels, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
        invalidate();
    }

    /** The x axis spans at least this much, even with fewer bars. */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        float margin = 6 * density;

        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = 0, dataYMax = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                dataXMin = Math.min(dataXMin, entry.getX());
                dataXMax = Math.max(dataXMax, entry.getX());
                dataYMin = Math.min(dataYMin, entry.getY());
                dataYMax = Math.max(dataYMax, entry.getY());
            }
        }
        if (dataXMin > dataXMax) return;

        float xMin = Float.isNaN(xAxis.getAxisMinimum()) ? dataXMin - BAR_WIDTH / 2 : xAxis.getAxisMinimum();
        float xMax = Math.max(dataXMax + BAR_WIDTH / 2, xMin + visibleXRangeMinimum);
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? dataYMin : axisLeft.getAxisMinimum();
        float yStep = niceStep((Math.max(dataYMax, yMin) - yMin) / VALUE_STEPS, axisLeft.getGranularity());
        int yStepCount = Math.max(1, (int) Math.ceil((Math.max(dataYMax, yMin) - yMin) / yStep - 1e-4f));
        float yMax = yMin + yStepCount * yStep;

        List<String> yLabels = new ArrayList<>();
        for (int step = 0; step <= yStepCount; step++) yLabels.add(numberFormat.format(yMin + step * yStep));
        List<Float> xPositions = xLabelPositions(xMin, xMax);
        List<String> xLabels = new ArrayList<>();
        for (float x : xPositions) {
            xLabels.add(xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(x) : numberFormat.format(x));
        }

        // The content area: the view less the y labels at the sides, the x labels and legend below.
        float left = margin + (axisLeft.isEnabled() ? widestText(axisLeft, yLabels, density) + margin : 0);
        float right = getWidth() - margin - (axisRight.isEnabled() ? widestText(axisRight, yLabels, density) + margin : 0);
        float xLabelsHeight = rotatedHeight(xLabels, density);
        float legendSize = axisLeft.getTextSize() * density;
        float bottom = getHeight() - margin - legendSize - extraBottomOffset * density - xLabelsHeight - margin;
        float top = margin + axisLeft.getTextSize() * density / 2;
        content.set(left, top, right, bottom);
        if (content.width() <= 0 || content.height() <= 0) return;
        float xScale = content.width() / (xMax - xMin);
        float yScale = content.height() / (yMax - yMin);

        // grid lines at the labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            paint.setColor(axis.getGridColor());
            for (int step = 0; step <= yStepCount; step++) {
                float y = content.bottom - step * yStep * yScale;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        paint.setColor(xAxis.getGridColor());
        for (float x : xPositions) {
            float px = content.left + (x - xMin) * xScale;
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }

        // the bars, each set over the ones before it, and their values if asked for
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(content);
        float base = content.bottom - (Math.max(0, yMin) - yMin) * yScale;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                float barLeft = content.left + (entry.getX() - BAR_WIDTH / 2 - xMin) * xScale;
                float barTop = content.bottom - (entry.getY() - yMin) * yScale;
                canvas.drawRect(barLeft, Math.min(barTop, base), barLeft + BAR_WIDTH * xScale, Math.max(barTop, base), paint);
            }
        }
        canvas.restore();
        setTextStyle(axisLeft, density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValues()) continue;
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                float px = content.left + (entry.getX() - xMin) * xScale;
                canvas.drawText(numberFormat.format(entry.getY()), px, content.bottom - (entry.getY() - yMin) * yScale - density * 2, paint);
            }
        }

        // axis lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
        if (xAxis.getAxisLineWidth() > 0) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawAxisLine() || axis.getAxisLineWidth() <= 0) continue;
            float px = axis == axisLeft ? content.left : content.right;
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }

        // labels
        paint.setStyle(Paint.Style.FILL);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            setTextStyle(axis, density);
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float px = axis == axisLeft ? content.left - margin : content.right + margin;
            for (int step = 0; step <= yStepCount; step++) {
                canvas.drawText(yLabels.get(step), px, content.bottom - step * yStep * yScale + centreOffset(), paint);
            }
        }
        setTextStyle(xAxis, density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index < xPositions.size(); index++) {
            canvas.save();
            canvas.translate(content.left + (xPositions.get(index) - xMin) * xScale, content.bottom + margin + xLabelsHeight / 2);
            canvas.rotate(xAxis.getLabelRotationAngle());
            canvas.drawText(xLabels.get(index), 0, centreOffset(), paint);
            canvas.restore();
        }

        // the legend: a square of each set's colour and its name
        setTextStyle(axisLeft, density);
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = content.left;
        float legendTop = getHeight() - margin - legendSize;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(legendX, legendTop, legendX + legendSize, legendTop + legendSize, paint);
            legendX += legendSize + margin / 2;
            paint.setColor(axisLeft.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, legendX, legendTop + legendSize / 2 + centreOffset(), paint);
            legendX += paint.measureText(label) + margin * 2;
        }

        if (!description.getText().isEmpty()) {
            setTextStyle(xAxis, density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - margin, getHeight() - margin, paint);
        }
    }

    /** The x positions to label: every step from the first whole one, or exactly the forced count. */
    private List<Float> xLabelPositions(float xMin, float xMax) {
        List<Float> positions = new ArrayList<>();
        int count = Math.max(1, xAxis.getLabelCount());
        if (xAxis.isForceLabelCount() && count > 1) {
            for (int index = 0; index < count; index++) positions.add(xMin + index * (xMax - xMin) / (count - 1));
            return positions;
        }
        float step = Math.max(xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1, (float) Math.ceil((xMax - xMin) / count));
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) positions.add(x);
        return positions;
    }

    /** A round step (1, 2 or 5 times a power of ten) near the raw step, at least the granularity. */
    private static float niceStep(float raw, float granularity) {
        if (raw <= 0) return granularity > 0 ? granularity : 1;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float fraction = raw / magnitude;
        float nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return Math.max(nice * magnitude, granularity);
    }

    private void setTextStyle(AxisBase axis, float density) {
        paint.setColor(axis.getTextColor());
        paint.setTypeface(axis.getTypeface());
        paint.setTextSize(axis.getTextSize() * density);
    }

    /** Moves a baseline so that the text is centred on the point. */
    private float centreOffset() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return -(metrics.ascent + metrics.descent) / 2;
    }

    private float widestText(AxisBase axis, List<String> texts, float density) {
        setTextStyle(axis, density);
        float widest = 0;
        for (String text : texts) widest = Math.max(widest, paint.measureText(text));
        return widest;
    }

    /** The height of the tallest x label once turned by the label angle. */
    private float rotatedHeight(List<String> labels, float density) {
        setTextStyle(xAxis, density);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float tallest = 0;
        for (String label : labels) {
            paint.getTextBounds(label, 0, label.length(), textBounds);
            tallest = (float) Math.max(tallest, Math.abs(textBounds.width() * Math.sin(angle)) + Math.abs(textBounds.height() * Math.cos(angle)));
        }
        return tallest;
    }
}
