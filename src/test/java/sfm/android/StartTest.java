package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsIntoTheHomePageWithTheSliderAndTheLatestArticles() {
        MainActivity activity = launch();
        ViewPager slider = activity.findViewById(R.id.pager);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
        RecyclerView latest = activity.findViewById(R.id.list);
        assertEquals(20, latest.getAdapter().getItemCount());
        assertTrue(texts(row(latest, 0).itemView).get(0).startsWith("Ποδόσφαιρο"));
        assertTrue(api.getRequests().contains("http://www.radio.example/json/new/home/?count=20"));
    }
}
