/*
 * Drives the search screen under Robolectric. It seeds a star row and a tag row, types keywords
 * into the input and checks four things: the suggestion panel, the type chooser, what tapping a
 * suggestion does, and that a blank keyword is refused only when the search key is pressed.
 */
package com.quaviro.starpic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.fragment.SearchScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Suggestions as one types, the choice of search type, and the empty-keyword rule. */
public class SearchActivityTest extends SearchScreens {

    private static void type(SearchActivity act, String text) {
        ((EditText) act.findViewById(R.id.search_input_et)).setText(text);
        // Settles after setting the text so the assertions see the suggestions that the new
        // keyword produced.
        settle();
    }

    @Test
    public void suggestsNamesOfTheChosenTypeAndSearchesTheTappedOne() throws Exception {
        loginNewUser("suggest fan");
        put("stars", "{\"name\":\"Vesper Ray\",\"area\":\"US\",\"property\":\"Girl\"}");
        put("tags", "{\"tag\":\"Vesper night\"}");
        SearchActivity act = openSearch();
        View panel = act.findViewById(R.id.search_result_layout);
        ListView list = act.findViewById(R.id.search_popview_content);

        // With no type chosen, "vesper" matches both the star name and the tag, so both rows are
        // suggested.
        type(act, "vesper");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(text(list, "Vesper Ray"));
        assertNotNull(text(list, "Vesper night"));

        // Index 3 of the chooser is the tag type, as the label check confirms; after that, star
        // names drop out of the suggestions.
        chooseType(act, 3);
        assertEquals("标签", ((TextView) act.findViewById(R.id.spinner_sel_tv)).getText().toString());
        type(act, "vesper n");
        assertNull(text(list, "Vesper Ray"));
        View row = text(list, "Vesper night");
        // Tapping a suggestion hides the panel and runs that search, whose result appears in the
        // tag result list.
        list.performItemClick(row, list.indexOfChild(row), 0);
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        View results = act.findViewById(R.id.search_tags_lv);
        assertTrue(results.isShown());
        assertNotNull(text(results, "Vesper night"));
    }

    @Test
    public void anEmptyKeywordIsRefusedOnlyWhenSearching() throws Exception {
        loginNewUser("empty fan");
        SearchActivity act = openSearch(R.id.talkTabbarLayout);
        type(act, "   ");
        // Reset here so the next assert proves that changing the type with a blank keyword raises
        // no toast; only the search key action does.
        ShadowToast.reset();
        chooseType(act, 0);
        assertNull(ShadowToast.getLatestToast());
        ((EditText) act.findViewById(R.id.search_input_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("搜索内容不能为空!", latestToast());
        // After the refused search the hot-tags hint is still shown.
        assertTrue(act.findViewById(R.id.hot_search_tags_tip).isShown());
    }
}
