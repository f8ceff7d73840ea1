// Stand-in for cardslib's CardWithList: a card of a header and one row per list object.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header and the rows through the hooks below. */
    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds one row's views to its object. */
    public abstract View setupChildView(ListObject object, View convertView);

    public abstract int getChildLayoutId();

    /** A switch of the library's; nothing is behind it here. */
    public void a(boolean flag) {
    }

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        public OnItemClickListener listener;

        /**
         * The parent card is dropped here, unlike cardslib, which keeps it with the object.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
