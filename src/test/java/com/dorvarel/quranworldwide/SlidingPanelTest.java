/*
 * Tests SlidingPanel's animation duration attribute, its SavedState round trip through a Parcel,
 * and the main screen's marquee track title. The first two use the panel class alone; the last
 * builds the whole screen.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.AbsSavedState;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The sliding panel and the marquee track title. */
@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest
{
    @Test
    public void panelInflatesWithAndWithoutItsDuration()
    {
        Context context = RuntimeEnvironment.getApplication();
        // With the attribute set, the field holds 500; without it, 300 is used.
        SlidingPanel set = new SlidingPanel(context, Robolectric.buildAttributeSet().addAttribute(R.attr.animationDuration, "500").build());
        SlidingPanel unset = new SlidingPanel(context, Robolectric.buildAttributeSet().build());

        assertEquals(500, (int)ReflectionHelpers.getField(set, "animationDuration"));
        assertEquals(300, (int)ReflectionHelpers.getField(unset, "animationDuration"));
    }

    @Test
    public void savedStateSurvivesAParcel()
    {
        // The parcel is written as base view state followed by one int; that layout is what this
        // test feeds to CREATOR.
        Parcel parcel = Parcel.obtain();
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        SlidingPanel.SavedState state = (SlidingPanel.SavedState)SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);

        // After the field is set to 9, the whole state is written with writeParcelable and read
        // back with the test's class loader, and 9 must survive.
        state.state = 9;
        parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        assertEquals(9, ((SlidingPanel.SavedState)parcel.readParcelable(getClass().getClassLoader())).state);
    }

    @Test
    public void trackTitleKeepsItsMarqueeFocus()
    {
        // The Host is made only for its constructor, which registers the service binder before the
        // activity binds.
        new Host(AudioService.class);
        Radio56617 activity = Robolectric.buildActivity(Radio56617.class).setup().get();
        View title = activity.findViewById(R.id.track_title);

        // Focus is given to the list, yet the title must still report focus and keep MARQUEE
        // ellipsizing.
        activity.getListView().requestFocus();
        assertTrue(title instanceof ScrollingTextView && title.isFocused());
        assertEquals(TextUtils.TruncateAt.MARQUEE, ((ScrollingTextView)title).getEllipsize());
    }
}
