/*
 * Pushes four "errors" children as JSON strings built by entry and model, one of them malformed,
 * then starts MainActivity, which lists one row per model. click finds a row by its visible text
 * and taps it. tap also starts the activity that was asked for, and TestApp.next fails when a
 * different one was. The tests walk the model, topic and entry lists and check how an entry
 * renders its HTML text, image and table. They also zoom an image and check that closed lists and
 * recycled rows leave nothing behind.
 */
package com.nordelix.smaerrors.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.smaerrors.MainActivity;
import com.nordelix.smaerrors.R;
import com.nordelix.smaerrors.TestApp;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Picking a model, picking a topic, reading the entries and zooming an image, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBrowserTest {

    private MainActivity main;

    /**
     * Built by plain concatenation with no escaping, so the arguments must hold no quotes; an
     * empty tables string gives an empty tableDataArrayList.
     */
    private static String entry(String title, String text, String image, String tables) {
        return "{\"title\":\"" + title + "\",\"text\":\"" + text + "\",\"image\":\"" + image
                + "\",\"tableDataArrayList\":[" + tables + "]}";
    }

    /**
     * With no entries recyclerData is an empty array, as for model C.
     */
    private static String model(String model, String topic, String... entries) {
        return "{\"model\":\"" + model + "\",\"topic\":\"" + topic + "\",\"recyclerData\":["
                + String.join(",", entries) + "]}";
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The first child holds model A with topics T1, T2 and T1 again, and entries a1, a2 and
        // a3. The second is malformed, so readRows hits a JSONException and adds nothing. The
        // third holds B with two entries and C with none, both with empty topics. The fourth holds
        // D with HTML text, an image and four table rows: a header with one image in its second
        // column, a body row, a row of two images only, and a row with neither.
        String[] children = {
                "[" + model("A", "T1", entry("a1", "", "", "")) + "," + model("A", "T2", entry("a2", "", "", ""))
                        + "," + model("A", "T1", entry("a3", "", "", "")) + "]",
                "[{\"model\": broken",
                "[" + model("B", "", entry("b1", "", "", ""), entry("b2", "", "", "")) + "," + model("C", "") + "]",
                "[" + model("D", "", entry("d1", "Line <b>bold</b>\\nnext", "photo_panel.png",
                        "{\"columnsList\":[\"Code\",\"Meaning\"],\"columnsImageList\":[{\"columnImagesList\":[]},{\"columnImagesList\":[\"x.png\"]}]},"
                                + "{\"columnsList\":[\"E1\",\"Bad\"],\"columnsImageList\":[{\"columnImagesList\":[]},{\"columnImagesList\":[]}]},"
                                + "{\"columnsList\":[],\"columnsImageList\":[{\"columnImagesList\":[\"photo_fuse.png\",\"y.png\"]}]},"
                                + "{\"columnsList\":[],\"columnsImageList\":[]}")) + "]"};
        for (String child : children) {
            // Each child is a string value, the form readRows reads with getValue(String.class).
            FirebaseDatabase.getInstance().getReference("errors").push().setValue(child);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the pushed children reach the model list before any test reads it.
        TestApp.idle(100);
    }

    private RecyclerView rowsOf(android.app.Activity activity) {
        return activity.findViewById(R.id.rv);
    }

    private void click(android.app.Activity from, String row) {
        // Only visible TextViews that have text are searched, and the first match is clicked.
        for (TextView view : TestApp.texts(rowsOf(from))) {
            if (view.getText().toString().equals(row)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private <T extends android.app.Activity> T tap(android.app.Activity from, String row, Class<T> opens) {
        click(from, row);
        return TestApp.next(from, opens);
    }

    @Test
    public void modelListSkipsAMalformedChildAndOpensTopicsOrEntries() {
        // The malformed child adds no row. A opens topics because its row keeps T1, and B opens
        // entries because its topic is empty.
        assertEquals(Arrays.asList("A", "B", "C", "D"), TestApp.strings(rowsOf(main)));
        tap(main, "A", SelectTopicActivityErr.class);
        MainRecyclerActivityErr entries = tap(main, "B", MainRecyclerActivityErr.class);
        assertEquals(Arrays.asList("b1", "b2"), TestApp.strings(rowsOf(entries)));
    }

    @Test
    public void topicListShowsTheModelsTopicsAndOpensOnlyThatTopicsEntries() {
        SelectTopicActivityErr topics = tap(main, "A", SelectTopicActivityErr.class);
        // T1 appears once although the first child lists it twice, because readRows matches rows
        // by topic when a model is given.
        assertEquals(Arrays.asList("T1", "T2"), TestApp.strings(rowsOf(topics)));
        MainRecyclerActivityErr entries = tap(topics, "T1", MainRecyclerActivityErr.class);
        // a1 and a3 come from the two T1 objects; a2 belongs to T2.
        assertEquals(Arrays.asList("a1", "a3"), TestApp.strings(rowsOf(entries)));
    }

    @Test
    public void aModelWithoutEntriesShowsNoRowsOfTheModelBefore() {
        tap(main, "B", MainRecyclerActivityErr.class);
        // C has no entries, so its list stays empty even though B's list was opened first.
        MainRecyclerActivityErr entries = tap(main, "C", MainRecyclerActivityErr.class);
        assertEquals(0, rowsOf(entries).getAdapter().getItemCount());
    }

    @Test
    public void aClosedEntryListAddsNoRowsToTheNextOne() {
        click(main, "B");
        // This entry list is created and destroyed at once; the list opened next must gain no rows
        // from it.
        Robolectric.buildActivity(MainRecyclerActivityErr.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
        MainRecyclerActivityErr entries = tap(main, "B", MainRecyclerActivityErr.class);
        FirebaseDatabase.getInstance().getReference("errors").push().setValue("[" + model("B", "", entry("b3", "", "", "")) + "]");
        TestApp.idle(100);
        // b3 appears once, so only the open list added it after the push.
        assertEquals(Arrays.asList("b1", "b2", "b3"), TestApp.strings(rowsOf(entries)));
    }

    @Test
    public void entryShowsTitleHtmlTextImageAndTable() {
        View row = rowsOf(tap(main, "D", MainRecyclerActivityErr.class)).getChildAt(0);
        TextView description = row.findViewById(R.id.tvDescription);
        // The <b> tag becomes bold text and the escaped \n becomes a line break.
        assertEquals("Line bold\nnext", description.getText().toString());
        // "Line bold" is nine characters, so the range 0 to 9 covers the bold word and finds
        // exactly one StyleSpan.
        assertEquals(1, ((Spanned) description.getText()).getSpans(0, 9, StyleSpan.class).length);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv).getVisibility());

        TableLayout table = (TableLayout) ((LinearLayout) row.findViewById(R.id.layout)).getChildAt(0);
        // Each tableDataArrayList item becomes one TableRow, four in all.
        assertEquals(4, table.getChildCount());
        TextView header = cellText(table, 0, 0);
        assertEquals("Code", header.getText().toString());
        // The first row is the header: it is bold, its first column is red and its second column
        // black.
        assertEquals(Typeface.BOLD, header.getTypeface().getStyle());
        assertEquals(Color.RED, header.getCurrentTextColor());
        assertEquals(Color.BLACK, cellText(table, 0, 1).getCurrentTextColor());
        // The header's second column lists x.png, so its image strip holds one view.
        assertEquals(1, cellImages(table, 0, 1).getChildCount());
        TextView body = cellText(table, 1, 0);
        assertEquals("E1", body.getText().toString());
        // Rows after the header use normal weight.
        assertEquals(Typeface.NORMAL, body.getTypeface().getStyle());
        // The image-only row: one cell holding just its two images, no text.
        TableRow imagesOnly = (TableRow) table.getChildAt(2);
        assertEquals(1, imagesOnly.getChildCount());
        assertEquals(1, ((LinearLayout) imagesOnly.getChildAt(0)).getChildCount());
        assertTrue(cellImages(table, 2, 0).getChildAt(1) instanceof ImageView);
        // A row with neither text nor images holds a single 0x0 TextView.
        TableRow empty = (TableRow) table.getChildAt(3);
        assertEquals(1, empty.getChildCount());
        assertEquals(0, empty.getChildAt(0).getLayoutParams().width);
    }

    /**
     * A cell is a LinearLayout whose first child is its text.
     */
    private static TextView cellText(TableLayout table, int row, int column) {
        return (TextView) ((LinearLayout) ((TableRow) table.getChildAt(row)).getChildAt(column)).getChildAt(0);
    }

    /**
     * The last child of a cell is its image strip, which is the only child in an image-only row.
     */
    private static LinearLayout cellImages(TableLayout table, int row, int column) {
        LinearLayout cell = (LinearLayout) ((TableRow) table.getChildAt(row)).getChildAt(column);
        return (LinearLayout) cell.getChildAt(cell.getChildCount() - 1);
    }

    @Test
    public void tappingAnEntrysImageZoomsTheStoredImage() throws Exception {
        View row = rowsOf(tap(main, "D", MainRecyclerActivityErr.class)).getChildAt(0);
        // Tapping the entry's image opens the zoom dialog; tapping place closes it.
        row.findViewById(R.id.iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestApp.awaitStoredImage(dialog.<ImageViewTouch>findViewById(R.id.start_img));
        dialog.findViewById(R.id.place).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecycledRowShowsNoImageOfAnotherEntry() throws Exception {
        // Three entries: e1 and e3 with different images, and e2 with none between them.
        FirebaseDatabase.getInstance().getReference("errors").push().setValue("[" + model("E", "", entry("e1", "", "photo_panel.png", ""),
                entry("e2", "", "", ""), entry("e3", "", "photo_missing.png", "")) + "]");
        TestApp.idle(100);
        RecyclerView rows = rowsOf(tap(main, "E", MainRecyclerActivityErr.class));
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = rows.findViewHolderForAdapterPosition(1);
        TestApp.awaitStoredImage(first.itemView.findViewById(R.id.iv));
        // Rebound before the lookups answer.
        TestApp.rebind(rows, first, 2);
        TestApp.rebind(rows, second, 0);
        TestApp.rebind(rows, second, 1);
        TestApp.idle(0);
        // Neither holder may end with an image, whether the one already shown at row 0 or a late
        // answer to the lookups that rows 0 and 2 started.
        assertNull(((ImageView) first.itemView.findViewById(R.id.iv)).getDrawable());
        assertNull(((ImageView) second.itemView.findViewById(R.id.iv)).getDrawable());
    }
}
