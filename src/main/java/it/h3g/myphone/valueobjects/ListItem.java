package it.h3g.myphone.valueobjects;

/**
 * The list state shared by AppInfo rows: the item type (ItemType.REGULAR by default,
 * ItemType.AD_MOB for the ad rows), the checked state, the expanded state and whether the
 * row's arrow was rotated.
 */
public class ListItem
{
	private int itemType = ItemType.REGULAR;
	private boolean checked;
	private boolean expanded;
	private boolean wasArrowRotated;

	public int getItemType()
	{
		return itemType;
	}

	public void setItemType(int itemType)
	{
		this.itemType = itemType;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean wasArrowRotated()
	{
		return wasArrowRotated;
	}

	public void setWasArrowRotated(boolean wasArrowRotated)
	{
		this.wasArrowRotated = wasArrowRotated;
	}
}
