// Stand-in for cardslib's CardViewNative: a vertical layout showing a CardWithList's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the card (a CardWithList, built with init()) in place of any earlier one. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // Any Card that is not a CardWithList fails this cast with ClassCastException, unlike
        // cardslib, which shows any Card.
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(list.header.innerLayout, this, false);
        list.header.setupInnerViewElements(header);
        addView(header);
        for (CardWithList.ListObject object : list.children) {
            View row = list.setupChildView(object, inflater.inflate(list.getChildLayoutId(), this, false));
            if (object instanceof CardWithList.DefaultListObject item && item.listener != null) {
                row.setOnClickListener(v -> item.listener.onItemClick(item));
            }
            addView(row);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }

    public Card getCard() {
        return card;
    }
}
