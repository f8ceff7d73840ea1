// Stand-in for cardslib's CardHeader: a title and the layout CardViewNative inflates above the rows.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public final int innerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        // The context is not kept, unlike cardslib, which stores it.
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Sets up the inflated header views; empty by default. */
    public void setupInnerViewElements(View view) {
    }
}
