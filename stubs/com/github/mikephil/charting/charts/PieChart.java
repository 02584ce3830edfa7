/*
 * Stand-in for MPAndroidChart's PieChart, which no registry here serves: a plain View that draws
 * the slices, the hole, the slice values and the legend. Touch, rotation, highlight and animation
 * settings are kept but have no effect.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

/**
 * A pie chart. Slices start at the rotation angle (0 is three o'clock) and go clockwise, sized by
 * their entries' values; negative values count as 0. Sizes passed as floats are in dp.
 */
public class PieChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available";
    private static final float LEGEND_TEXT_SIZE = 10f;
    private static final float LEGEND_FORM_SIZE = 8f;
    private static final float LEGEND_FORM_TO_TEXT = 5f;
    private static final float LEGEND_X_OFFSET = 5f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private boolean usePercentValues;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface = Typeface.DEFAULT;
    private float entryLabelTextSize = 13f;
    // Kept only; the stand-in neither handles touch nor animates.
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private int animationMillisY;
    private Easing animationEasingY;
    private Highlight highlight;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /**
     * The description is handed out but never drawn by this stub, whereas MPAndroidChart draws an
     * enabled description's text near the bottom right corner of the chart.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * Only stored: this stub draws no centre text, while MPAndroidChart's PieChart draws its
     * centre text inside the hole when this is on.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void animateY(int durationMillis, Easing easing) {
        animationMillisY = durationMillis;
        animationEasingY = easing;
    }

    /** Sets the highlighted value; null clears it. */
    public void highlightValue(Highlight highlight) {
        this.highlight = highlight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight),
                getHeight() - getPaddingBottom() - dp(extraBottom));
        if (data == null || data.getDataSet() == null) {
            setText(dp(12f), Color.rgb(247, 189, 51), Typeface.DEFAULT, Paint.Align.CENTER);
            drawCentredText(canvas, NO_DATA_TEXT, area.centerX(), area.centerY());
            return;
        }
        drawLegend(canvas, data.getDataSet(), area);
        drawPie(canvas, data.getDataSet(), area);
    }

    /** Draws the legend inside area and, unless it is drawn inside, takes its room from area. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF area) {
        List<PieEntry> entries = set.getEntries();
        int count = entries.size();
        if (count == 0) {
            return;
        }
        setText(dp(LEGEND_TEXT_SIZE), Color.BLACK, Typeface.DEFAULT, Paint.Align.LEFT);
        float form = dp(LEGEND_FORM_SIZE);
        float formToText = dp(LEGEND_FORM_TO_TEXT);
        float xSpace = dp(legend.getXEntrySpace());
        float ySpace = dp(legend.getYEntrySpace());
        float xOffset = dp(LEGEND_X_OFFSET);
        float yOffset = dp(legend.getYOffset());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = Math.max(form, metrics.descent - metrics.ascent);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;

        float[] widths = new float[count];
        float width = 0f;
        for (int i = 0; i < count; i++) {
            widths[i] = form + formToText + textPaint.measureText(label(entries.get(i)));
            width = vertical ? Math.max(width, widths[i]) : width + widths[i] + (i > 0 ? xSpace : 0f);
        }
        float height = vertical ? count * lineHeight + (count - 1) * ySpace : lineHeight;

        Legend.LegendHorizontalAlignment horizontal = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment verticalAlign = legend.getVerticalAlignment();
        float x = horizontal == Legend.LegendHorizontalAlignment.LEFT ? area.left + xOffset
                : horizontal == Legend.LegendHorizontalAlignment.RIGHT ? area.right - xOffset - width
                : area.centerX() - width / 2f;
        float y = verticalAlign == Legend.LegendVerticalAlignment.TOP ? area.top + yOffset
                : verticalAlign == Legend.LegendVerticalAlignment.BOTTOM ? area.bottom - yOffset - height
                : area.centerY() - height / 2f;

        for (int i = 0; i < count; i++) {
            float top = y;
            float left = x;
            if (vertical) {
                top += i * (lineHeight + ySpace);
            } else {
                for (int j = 0; j < i; j++) {
                    left += widths[j] + xSpace;
                }
            }
            shapePaint.setColor(set.getColor(i));
            float formTop = top + (lineHeight - form) / 2f;
            canvas.drawRect(left, formTop, left + form, formTop + form, shapePaint);
            canvas.drawText(label(entries.get(i)), left + form + formToText,
                    top + lineHeight / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }

        if (legend.isDrawInsideEnabled()) {
            return;
        }
        boolean sideways = horizontal != Legend.LegendHorizontalAlignment.CENTER
                && (vertical || verticalAlign == Legend.LegendVerticalAlignment.CENTER);
        if (sideways) {
            if (horizontal == Legend.LegendHorizontalAlignment.LEFT) {
                area.left = x + width + xOffset;
            } else {
                area.right = x - xOffset;
            }
        } else if (verticalAlign == Legend.LegendVerticalAlignment.TOP) {
            area.top = y + height + yOffset;
        } else if (verticalAlign == Legend.LegendVerticalAlignment.BOTTOM) {
            area.bottom = y - yOffset;
        }
    }

    private void drawPie(Canvas canvas, PieDataSet set, RectF area) {
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        int slices = 0;
        for (PieEntry entry : entries) {
            if (entry.getValue() > 0f) {
                total += entry.getValue();
                slices++;
            }
        }
        float radius = Math.min(area.width(), area.height()) / 2f - dp(set.getSelectionShift());
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The gap is the slice space in px at the rim, turned into degrees.
        float gap = slices > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = Math.max(0f, entries.get(i).getValue());
            float sweep = 360f * value / total;
            if (sweep > gap) {
                shapePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, shapePaint);
            }
            angle += sweep;
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            float ring = radius * transparentCircleRadius / 100f;
            if (ring > hole) {
                shapePaint.setColor(transparentCircleColor);
                shapePaint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, ring, shapePaint);
            }
            shapePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, shapePaint);
        }
        drawValues(canvas, entries, total, cx, cy, drawHole ? (radius + hole) / 2f : radius * 0.65f);
    }

    /** Writes each slice's value, and its label when entry labels are on, at the slice middle. */
    private void drawValues(Canvas canvas, List<PieEntry> entries, float total, float cx, float cy,
                            float labelRadius) {
        float angle = rotationAngle;
        for (PieEntry entry : entries) {
            float value = Math.max(0f, entry.getValue());
            float sweep = 360f * value / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (value <= 0f) {
                continue;
            }
            float x = cx + labelRadius * (float) Math.cos(middle);
            float y = cy + labelRadius * (float) Math.sin(middle);
            boolean withLabel = drawEntryLabels && !label(entry).isEmpty();
            float valueSize = dp(data.getValueTextSize());
            float labelSize = dp(entryLabelTextSize);
            setText(valueSize, data.getValueTextColor(), Typeface.DEFAULT, Paint.Align.CENTER);
            drawCentredText(canvas, formatValue(value, total), x, withLabel ? y - valueSize / 2f : y);
            if (withLabel) {
                setText(labelSize, entryLabelColor, entryLabelTypeface, Paint.Align.CENTER);
                drawCentredText(canvas, label(entry), x, y + labelSize / 2f);
            }
        }
    }

    private String formatValue(float value, float total) {
        float shown = usePercentValues ? value / total * 100f : value;
        PercentFormatter formatter = data.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(shown)
                : String.format(Locale.US, "%.1f", shown);
    }

    private void setText(float size, int color, Typeface typeface, Paint.Align align) {
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(align);
    }

    private void drawCentredText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2f, textPaint);
    }

    private static String label(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
