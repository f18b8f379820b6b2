/*
 * A horizontal scroll view that inflates its own layout containing a LinearLayout. addPartyMembers
 * then appends one PartyMemberView per data entry to that layout. Only the XML attribute
 * constructor exists, so the view is created from layout files.
 */
package com.elvitro.cybetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.elvitro.cybetec.R;

import java.util.List;

public class PartyMembersScrollView extends HorizontalScrollView
{
    private Context context;
    private LinearLayout layout;

    public PartyMembersScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context)
    {
        this.context = context;
        // When the members take up less width than the scroll view, fill-viewport stretches the
        // content to the viewport's width.
        setFillViewport(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes this view's child; the findViewById
        // call on the next line depends on that.
        inflater.inflate(R.layout.party_members_scroll_view, this, true);
        layout = (LinearLayout) findViewById(R.id.party_members_layout);
    }

    public void addPartyMembers(List<PartyMemberView.PartyMemberViewData> party)
    {
        for (PartyMemberView.PartyMemberViewData partyMember : party) {
            // Views are appended and never cleared, so calling addPartyMembers twice with the same
            // list shows every member twice.
            layout.addView(new PartyMemberView(context, partyMember));
        }
    }
}
