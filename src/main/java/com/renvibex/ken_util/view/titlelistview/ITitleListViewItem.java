package com.renvibex.ken_util.view.titlelistview;

/**
 * An item of a TitleListView: a title row or a normal row carrying its section title.
 */
public interface ITitleListViewItem {
    boolean isTitle();

    void setIsTitle(boolean isTitle);

    String getTitle();

    void setTitle(String title);
}
