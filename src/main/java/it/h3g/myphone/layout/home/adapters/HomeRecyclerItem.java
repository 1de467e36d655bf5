package it.h3g.myphone.layout.home.adapters;

/**
 * One row of the home list: a numeric id (matched by HomeFragment.updateRecyclerData), the title,
 * the subtitle filled in later, the icon resource and the drawer id that a tap selects.
 */
public class HomeRecyclerItem {

    private int id;
    private String title;
    private String subTitle;
    private int icon;
    private int resId;

    public HomeRecyclerItem(int id, String title, String subTitle, int icon, int resId) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.resId = resId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIcon() {
        return icon;
    }

    public int getResId() {
        return resId;
    }
}
