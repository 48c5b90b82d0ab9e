package app.item;

/**
 * An on/off row; title and subtitle follow the state when texts for both states are given.
 */
public class SwitchItem extends DetailItem {
    public boolean checked;
    public String checkedTitle;
    public String checkedSubtitle;
    public String uncheckedTitle;
    public String uncheckedSubtitle;

    public SwitchItem(int id, String title, String subtitle) {
        super(id);
        this.title = title;
        this.subtitle = subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        String stateTitle = checked ? checkedTitle : uncheckedTitle;
        String stateSubtitle = checked ? checkedSubtitle : uncheckedSubtitle;
        if (stateTitle != null) {
            title = stateTitle;
        }
        if (stateSubtitle != null) {
            subtitle = stateSubtitle;
        }
    }
}
