package it.h3g.myphone.layout.backup_trasferimento;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import it.h3g.myphone.layout.backup_trasferimento.adapters.ExpandableRecyclerAdapter;
import it.h3g.myphone.valueobjects.AppInfo;

/**
 * A row of the backup selection list. The item type is 1000 for a category header, 1001 for a
 * record (contact, event, call) and 1002 for an application. The id is the category (1 contacts,
 * 2 calendar, 4 calls, 8 photos, 16 videos, 32 audio, 64 documents, 128 applications); rows share
 * their header's id. Equality is identity: the list code looks headers up by object.
 */
public class BackupItem extends ExpandableRecyclerAdapter.ListItem {

    private int id;
    private String title;
    private boolean checked;
    private int iconRes;
    private Drawable icon;
    private int totalSubItems;
    private int selectedItemsCounter;
    private Uri uri;
    private String dbId;
    private AppInfo appInfo;

    public BackupItem(int itemType) {
        super(itemType);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getTotalSubItems() {
        return totalSubItems;
    }

    public void setTotalSubItems(int totalSubItems) {
        this.totalSubItems = totalSubItems;
    }

    public int getSelectedItemsCounter() {
        return selectedItemsCounter;
    }

    public void setSelectedItemsCounter(int selectedItemsCounter) {
        this.selectedItemsCounter = selectedItemsCounter;
    }

    /**
     * For a contact, the uri of its vCard.
     */
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * For a contact, its _ID in the contacts provider.
     */
    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
