/*
 * Tests the chat image screens against images served by the backend. The helper list puts an
 * adapter into a bare AppCompatActivity and waits until rows are laid out. The first test taps a
 * thumbnail in a grid and checks that ImageDetialActivity opens at the tapped image. The second
 * test checks that the horizontal recycler pager and the preview fragment show ImageViewTouch
 * views.
 */
package com.ixvitra.edu.baselib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvitra.edu.R;
import com.ixvitra.edu.RunningApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageDetialActivityTest extends RunningApp {

    /** Chat images as the room hands them over: a local copy, or a thumbnail and an original on the server. */
    private static ArrayList<ImageShowEntity> images() {
        ArrayList<ImageShowEntity> list = new ArrayList<>();
        for (String name : new String[]{"teacher_t2001", "teacher_t2002"}) {
            ImageShowEntity entity = new ImageShowEntity();
            entity.setId("img-" + name);
            ImageEntity small = new ImageEntity();
            // Thumbnail and original share one URL, so whichever one an adapter loads, the same
            // file under the server's files/img path is fetched.
            small.setUrl(server.baseUrl() + "files/img/" + name + ".png");
            entity.setSmallImage(small);
            entity.setOriginalImage(small);
            list.add(entity);
        }
        return list;
    }

    private static RecyclerView list(AppCompatActivity host, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager lm) {
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        host.setContentView(rv);
        // Layout happens only when the looper runs, so waiting on the child count makes sure
        // getChildAt returns rows.
        waitUntil(() -> rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void tappedThumbnailOpensTheViewerAtThatImage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView grid = list(host, new ImageListGridAdapter(images(), 200), new GridLayoutManager(host, 3));
        // In the three-column grid, child 1 is the second thumbnail, teacher_t2002, so the viewer
        // is expected to show page 1.
        grid.getChildAt(1).performClick();

        Intent intent = started(host);
        ImageDetialActivity viewer = launch(ImageDetialActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Each page is named after its image, as the grid names its thumbnail.
        ImageViewTouch page = (ImageViewTouch) pager.getChildAt(pager.getChildAt(0).getTransitionName()
                .equals("img-teacher_t2002") ? 0 : 1);
        // The page is picked by transition name because the pager's child order is not fixed; the
        // check passes only if one child page carries the tapped image's id.
        assertEquals("img-teacher_t2002", page.getTransitionName());
        // The drawable is set only after the image arrives from the server, so a non-null drawable
        // proves the load.
        waitUntil(() -> page.getDrawable() != null);
    }

    @Test
    public void recyclerPagesAndPreviewFragmentShowZoomableImages() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView pages = list(host, new ImageShowPagerAdapter2(images()),
                new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        ImageViewTouch first = (ImageViewTouch) pages.getChildAt(0);
        waitUntil(() -> first.getDrawable() != null);

        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        // commitNow creates the fragment's view synchronously, so the container's first child can
        // be checked at once.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), new ImagePreViewFragment()).commitNow();
        assertTrue(container.getChildAt(0) instanceof ImageViewTouch);
    }
}
