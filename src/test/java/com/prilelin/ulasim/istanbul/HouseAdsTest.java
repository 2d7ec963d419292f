/*
 * Robolectric tests for the house ads served by StandInWebServer. AdvertisementParser splits them
 * into line, stop and background lists, AdvertisementDataHandler caches them along with their
 * image bytes, and MainActivity shows them as sliding ViewPagers in the favourites table. A fresh
 * server starts before each test and stops after it. The last test restarts the server on a
 * temporary copy of its data, picked through the standin.data system property.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.prilelin.ulasim.istanbul.advertisement.Advertisement;
import com.prilelin.ulasim.istanbul.advertisement.AdvertisementDataHandler;
import com.prilelin.ulasim.istanbul.advertisement.AdvertisementParser;
import com.prilelin.ulasim.istanbul.data.Database;
import com.prilelin.ulasim.istanbul.uiworks.views.LineItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInWebServer;

/** The house ads from the ads server (the stand-in web server), cached and shown in the table. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

    private StandInWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screen.reset();
        // Started before each test so that every parser has a server to reach; tearDown stops it.
        server = StandInWebServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchCachesTheAdsAndTheTableShowsSlidingAdPagers() throws Exception {
        MainActivity first = Screen.firstLaunch();
        List<Advertisement> cached = new AdvertisementDataHandler(app).getAllAdvertisement();
        // Only the four android ads are cached, in id order. Each one's bytes must equal the png
        // named at the same index of images.
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(cached));
        String[] images = {"ad_line", "ad_stop", "ad_stop", "ad_background"};
        for (int i = 0; i < 4; i++)
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/data", images[i] + ".png")),
                    cached.get(i).getImageData());
        // no favourites yet: the table is the stop-sized ad row alone
        TableLayout table = (TableLayout) first.findViewById(R.id.tableview);
        assertEquals(1, table.getChildCount());
        // Row 0's first child is the stop-ad pager, holding one page for ad 3.
        ViewPager stopAds = (ViewPager) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        assertEquals(1, stopAds.getAdapter().getCount());
        assertNotNull(((ImageView) stopAds.getChildAt(0)).getDrawable());

        // one favourite line: the next launch puts the line ads into the empty right slot of its row
        new Database(app).setBusLineFavor(1, true, 5, 0);
        Screen.reset();
        // A plain launch rather than firstLaunch, because the database now exists; the table is
        // read only after the splash screen is gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = main.findViewById(R.id.splashscreen);
        Screen.waitFor(() -> splash.getVisibility() == View.GONE);
        table = (TableLayout) main.findViewById(R.id.tableview);
        // Two rows: the line row, with the ad pager in its empty right slot, and then the stop-ad
        // row.
        assertEquals(2, table.getChildCount());
        LineItemView rightSlot = (LineItemView) table.getChildAt(0).findViewById(R.id.rightitemlayout);
        assertEquals(View.VISIBLE, rightSlot.getVisibility());
        ViewPager lineAds = (ViewPager) rightSlot.getChildAt(0);
        assertEquals(2, lineAds.getAdapter().getCount());
        assertEquals(1, ((ViewPager) ((ViewGroup) table.getChildAt(1)).getChildAt(0)).getAdapter().getCount());

        assertEquals(0, lineAds.getCurrentItem());
        // The pager moves on every 4000 ms and wraps from its last page back to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, lineAds.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, lineAds.getCurrentItem());
    }

    @Test
    public void adParserDropsIosAdsSortsByTypeAndKeepsCachedImages() throws Exception {
        AdvertisementParser parser = new AdvertisementParser(app);
        // Lines get ads 1 and 2, the stop gets 3 and the background gets 4.
        assertEquals(Arrays.asList(1, 2), ids(parser.getAdListForLine()));
        assertEquals(Arrays.asList(3), ids(parser.getAdListForStop()));
        assertEquals(Arrays.asList(4), ids(parser.getAdListForBackground()));
        AdvertisementDataHandler cache = new AdvertisementDataHandler(app);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(cache.getAllAdvertisement())); // the ios ads 5, 6 neither

        // an ad already cached takes its image from the cache and is not downloaded again
        Advertisement stopAd = parser.getAdListForStop().get(0);
        cache.deleteAdvertisement(stopAd);
        byte[] cachedImage = {1, 2, 3};
        stopAd.setImageData(cachedImage);
        cache.addAdvertisement(stopAd);
        assertArrayEquals(cachedImage, new AdvertisementParser(app).getAdListForStop().get(0).getImageData());
        assertEquals(4, cache.getAllAdvertisement().size());
    }

    @Test
    public void anAdWithABadDateEndsTheListAndAnImageThatFailedIsFetchedOnTheNextRun() throws Exception {
        // the stand-in's data without the stop ad's image, and a last ad whose start date is empty
        Path data = Files.createTempDirectory("standin");
        // Copies every data file except the stop ad's image, so that download fails.
        for (File file : new File("stubs/standin/data").listFiles())
            if (!file.getName().equals("ad_stop.png"))
                Files.copy(file.toPath(), data.resolve(file.getName()));
        // Ad 7's start-date field is empty; parsing stops there, so the line list below is still
        // only 1 and 2.
        Files.write(data.resolve("ads.csv"), "7,android,1,1,ad_line,http://ads.example/ad/7,,4102444800000\n".getBytes(),
                StandardOpenOption.APPEND);
        // Restarts the server on the copied data. The property is cleared in finally so later
        // tests get the default data even if the start fails.
        server.stop();
        System.setProperty("standin.data", data.toString());
        try {
            server = StandInWebServer.start();
        } finally {
            System.clearProperty("standin.data");
        }

        AdvertisementParser parser = new AdvertisementParser(app);
        assertEquals(Arrays.asList(1, 2), ids(parser.getAdListForLine()));
        // The missing image leaves the cached stop ad with no image data.
        assertNull(parser.getAdListForStop().get(0).getImageData());
        // Once the image is back, a new parser downloads it, because the cached ad has none.
        Files.copy(Paths.get("stubs/standin/data/ad_stop.png"), data.resolve("ad_stop.png"));
        assertArrayEquals(Files.readAllBytes(data.resolve("ad_stop.png")),
                new AdvertisementParser(app).getAdListForStop().get(0).getImageData());
    }

    private static List<Integer> ids(List<Advertisement> ads) {
        List<Integer> ids = new ArrayList<>();
        for (Advertisement ad : ads)
            ids.add(ad.getId());
        return ids;
    }
}
