/*
 * Checks the favourites screen ActUserFav, which groups favourite pictures into one row per day,
 * newest day first. After login it waits for three rows and checks their titles are the days 1, 3
 * and 7 days back, formatted yyyy.MM.dd. It then opens the second picture of the first day and
 * checks the viewer is given that index and the whole day's URLs. Finally it empties the server's
 * favourites through reflection and forces a pull-to-refresh, expecting the list to go empty.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldeto.ActImgWithDotViewer;

import org.junit.Test;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class UserFavTest extends AppTestBase {
    @Test
    public void groupsPicturesByDateNewestFirstAndOpensOne() throws Exception {
        login();
        ActUserFav a = start(ActUserFav.class);
        waitFor(() -> a.listView.getAdapter().getCount() == 3);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Each row is built from the adapter with no recycled view, so it is a fresh view
            // filled for position i.
            rows[i] = a.listView.getAdapter().getView(i, null, a.listView);
            // Day offsets per row: i=0 is 1 day back, i=1 is 3 days back and i=2 is 7 days back,
            // which is newest first.
            String day = LocalDate.now().minusDays(new int[]{1, 3, 7}[i]).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
            assertEquals(day, ((TextView) rows[i].findViewById(R.id.title)).getText().toString());
        }
        GridView grid = rows[0].findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        View pic = grid.getAdapter().getView(1, null, grid);
        assertEquals("绘本阅读", ((TextView) pic.findViewById(R.id.txt)).getText().toString());
        // Clicking position 1 must open the viewer at index 1, the second picture of that day.
        grid.performItemClick(pic, 1, 1);
        Intent i = next(a);
        assertEquals(ActImgWithDotViewer.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("image_index", -1));
        String f = Config.server + "/files/";
        // The viewer receives every URL of the day in order, blue then green, so index 1 points at
        // green.png.
        assertArrayEquals(new String[]{f + "blue.png", f + "green.png"}, i.getStringArrayExtra("image_urls"));

        // the last favourites are removed on the server: a refresh shows no rows
        Field s = ApiServer.class.getDeclaredField("s"), d = s.getType().getDeclaredField("d");
        // ApiServer keeps its data in the private field s, and that object's field d holds the
        // seed JSON, so both are opened by reflection.
        s.setAccessible(true);
        d.setAccessible(true);
        ((JSONObject) d.get(s.get(server))).getJSONArray("favorites").clear();
        // A zero minimum loading time and zero header-close duration let autoRefresh finish
        // without waiting on its animation timings.
        a.ptr.setLoadingMinTime(0);
        a.ptr.setDurationToCloseHeader(0);
        a.ptr.autoRefresh(true);
        waitFor(() -> a.listView.getAdapter().getCount() == 0);
    }
}
