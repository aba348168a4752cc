package app.contact;

/**
 * A settings row that sorts alongside contacts through the spell value it inherits.
 */
public class ContactSetting extends SpellItem{
    private static final long serialVersionUID = 1L;
    private String title;
    private boolean enabled;
    private int index;

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    // ContactUtils fills a contact under these names: its id, display name and whether it has a
    // phone number.
    public void setId(int id) {
        setIndex(id);
    }

    public void setName(String name) {
        setTitle(name);
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        setEnabled(hasPhoneNumber);
    }
}
