/*
 * Opens the picture-source popup through the show action of SelectPicPopwindowPlugin and clicks
 * its buttons to check what the page is answered. show keeps the latest popup window in a field
 * that choose and the cancel test then use, so each check refers to the popup opened by its own
 * show call.
 */
package com.aldemex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.aldemex.PageTestBase;
import com.aldemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectPicPopwindowPluginTest extends PageTestBase {

	private PopupWindow popup;

	/**
	 * showDelete is passed as the string true or false. The popup must already be showing when
	 * exec returns.
	 */
	private String show(String showDelete) {
		String callback = exec("SelectPicPopwindowPlugin", "show", showDelete);
		popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return callback;
	}

	private String choose(String showDelete, int button) throws Exception {
		String callback = show(showDelete);
		// Any button click must close the popup. The answer is then the second element of the
		// callback's result.
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return result(callback)[1].toString();
	}

	@Test
	public void eachChoiceAnswersItsType() throws Exception {
		assertEquals("{\"type\":\"camera\"}", choose("false", R.id.btn_take_photo));
		assertEquals("{\"type\":\"folder\"}", choose("false", R.id.btn_pick_photo));
		assertEquals("{\"type\":\"delete\"}", choose("true", R.id.btn_delete_photo));
	}

	@Test
	public void deleteShowsOnlyWhenAskedAndCancelAnswersNothing() throws Exception {
		String callback = show("false");
		// With showDelete false the delete button is GONE, so it takes no space, rather than
		// merely being invisible.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_delete_photo).getVisibility());
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
		// Cancel closes the popup without answering the callback, so result yields null.
		assertNull(result(callback));
		show("true");
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_delete_photo).getVisibility());
	}
}
