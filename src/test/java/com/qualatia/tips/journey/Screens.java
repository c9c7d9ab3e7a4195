package com.qualatia.tips.journey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the journey tests do on the screens: follow a started screen, read a journey list's rows. */
class Screens {

	/** Builds and starts the screen that the given one started last. */
	static Activity open(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** Row i of a journey list (lv_journey, or the given list id), as the list's adapter makes it. */
	static View row(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getAdapter().getView(view.getHeaderViewsCount() + i, null, view);
	}

	/** Row i of a journey list as it is laid out on the screen. */
	static View shown(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getChildAt(view.getHeaderViewsCount() + i - view.getFirstVisiblePosition());
	}

	/** The texts of the journey rows that a screen's list shows. */
	static List<String> texts(Activity screen, int list) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount(); i++) {
			texts.add(((TextView) row(screen, list, i).findViewById(R.id.tv_journey_content)).getText().toString());
		}
		return texts;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
