package com.lorveto;

/**
 * One melody of the list: its file name with extension, the asset path it plays from, its size in
 * KB and whether it is locked.
 */
public class RingtoneItem {

    /**
     * The value is the row's view type in CustomListAdapter.
     */
    public enum State {
        LOCKED(0), UNLOCKED(1);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String title;
    public String resource;
    public long info;
    public State state;

    public RingtoneItem(String title, String resource, long info, State state) {
        this.title = title;
        this.resource = resource;
        this.info = info;
        this.state = state;
    }
}
