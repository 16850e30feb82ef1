/*
 * Small stand-in for the DecoView library (com.hookedonplay.decoviewlib), which is not served on
 * Maven Central here. A DecoEvent asks DecoView to move one series (by index) to a position,
 * after a delay and over a duration, reporting start and end to an optional listener.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent decoEvent);

        void onEventEnd(DecoEvent decoEvent);
    }

    private final float position;
    private final int index;
    private final long delay;
    private final long duration;
    private final ExecuteEventListener listener;

    private DecoEvent(Builder b) {
        position = b.position;
        index = b.index;
        delay = b.delay;
        duration = b.duration;
        listener = b.listener;
    }

    public float getPosition() { return position; }
    public int getIndex() { return index; }
    public long getDelay() { return delay; }
    /** The duration in ms, or a negative value when none was set. */
    public long getDuration() { return duration; }
    public ExecuteEventListener getListener() { return listener; }

    public static class Builder {
        private final float position;
        private int index = -1;
        private long delay = 0;
        private long duration = -1;
        private ExecuteEventListener listener;

        public Builder(float position) {
            this.position = position;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
