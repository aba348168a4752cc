package app.home.selection;

/**
 * Holds one home-screen entry: an icon resource id, a label and the activity class to open, which
 * is null where a slot has none.
 */
public class SelectionItem {

    private int resId;
    private String text;
    private Class<?> activityClass;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
