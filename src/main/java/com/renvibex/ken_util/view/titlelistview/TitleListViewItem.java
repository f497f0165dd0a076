/*
 * Holds the title flag and title text that ITitleListViewItem asks for and is Serializable. Its
 * implicit no-argument constructor lets it, or a subclass, serve as the clz that updateTitles
 * instantiates.
 */
package com.renvibex.ken_util.view.titlelistview;

import java.io.Serializable;

public class TitleListViewItem implements ITitleListViewItem, Serializable {

    private static final long serialVersionUID = 463057271030274053L;

    private boolean isTitleForTitleListView;
    private String titleForTitleListView;

    @Override
    public boolean isTitle() {
        return isTitleForTitleListView;
    }

    @Override
    public void setIsTitle(boolean isTitle) {
        isTitleForTitleListView = isTitle;
    }

    @Override
    public String getTitle() {
        return titleForTitleListView;
    }

    @Override
    public void setTitle(String title) {
        titleForTitleListView = title;
    }
}
