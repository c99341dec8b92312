package com.quameto.android.solitaires;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quameto.android.doublets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, and prints the high-score table that it shows:
 * {@code mvn -B -q test -Dtest=StartApp}
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        for (String row : rows(activity))
            System.out.println(row);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The shown rows of the table, each as the texts of its shown views in brackets. */
    static List<String> rows(Activity activity) {
        TableLayout table = activity.findViewById(R.id.tableContent);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            if (!(table.getChildAt(r) instanceof ViewGroup)) continue; // the layout's hidden column views
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                View view = row.getChildAt(c);
                if (view.getVisibility() == View.VISIBLE)
                    line.append('[').append(((TextView) view).getText()).append(']');
            }
            rows.add(line.toString());
        }
        return rows;
    }
}
