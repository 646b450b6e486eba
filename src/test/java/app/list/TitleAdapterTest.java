package app.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleAdapterTest {

    @Test
    public void rowsShowTheirTitleHideAMissingContentLineAndReportTheClickedPosition() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> clicked = new ArrayList<>();
        TitleAdapter adapter = new TitleAdapter(Arrays.asList("Version", "Open source licences"),
                Arrays.asList("2.4.2.3", null), (view, position) -> clicked.add(position));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        TitleViewHolder first = (TitleViewHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals("Version", first.binding.titleText.getText().toString());
        assertEquals(View.VISIBLE, first.binding.contentText.getVisibility());
        assertEquals("2.4.2.3", first.binding.contentText.getText().toString());
        TitleViewHolder second = (TitleViewHolder) list.getChildViewHolder(list.getChildAt(1));
        assertEquals(View.GONE, second.binding.contentText.getVisibility());

        second.itemView.performClick();
        assertEquals(Arrays.asList(1), clicked);
    }
}
