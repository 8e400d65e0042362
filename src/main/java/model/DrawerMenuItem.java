package model;

/**
 * One row of the navigation drawer menu: its title and icon.
 */
public class DrawerMenuItem {

    private String title;
    private int iconResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconRes(int iconResId) {
        this.iconResId = iconResId;
    }
}
