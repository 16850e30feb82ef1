/*
 * Small stand-in for the DecoView library (com.hookedonplay.decoviewlib), which is not served on
 * Maven Central here. A SeriesItem is an immutable description of one arc series: its primary and
 * secondary colors, chart style (donut ring or filled pie), line width and value range with the
 * initial position. DecoView keeps the current, animated position itself.
 */
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    public enum ChartStyle { STYLE_DONUT, STYLE_PIE }

    private final int color;
    private final int secondaryColor;
    private final ChartStyle chartStyle;
    private final float lineWidth;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;

    private SeriesItem(Builder b) {
        color = b.color;
        secondaryColor = b.secondaryColor;
        chartStyle = b.chartStyle;
        lineWidth = b.lineWidth;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
    }

    public int getColor() { return color; }
    public int getSecondaryColor() { return secondaryColor; }
    public ChartStyle getChartStyle() { return chartStyle; }
    public float getLineWidth() { return lineWidth; }
    public float getMinValue() { return minValue; }
    public float getMaxValue() { return maxValue; }
    public float getInitialValue() { return initialValue; }

    public static class Builder {
        private final int color;
        private final int secondaryColor;
        private ChartStyle chartStyle = ChartStyle.STYLE_DONUT;
        private float lineWidth = 30f;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;

        public Builder(int color, int secondaryColor) {
            this.color = color;
            this.secondaryColor = secondaryColor;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setChartStyle(ChartStyle chartStyle) {
            if (chartStyle != null) this.chartStyle = chartStyle;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
