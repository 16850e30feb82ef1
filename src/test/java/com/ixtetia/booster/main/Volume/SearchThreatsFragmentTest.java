/*
 * Runs the threat scan end to end against a loopback HTTP server. Each test installs fake packages
 * through the shadow package manager and chooses which of them the server knows. startScan opens
 * MainActivity on the threats tab, points the fragment's private store link at the server by
 * reflection and taps scan; scan then polls until the progress dialog closes. Results are read
 * from the suspect list or from the ScanStatusActivity intent that started collects, which also
 * sorts out uninstall requests. The server answers on its own threads, so the waits mix real
 * sleeps with advance.
 */
package com.ixtetia.booster.main.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.ScanStatusActivity;
import com.ixtetia.booster.main.malware.SuspiciousApp;
import com.ixtetia.booster.main.malware.SuspiciousAppAdapter;
import com.ixtetia.pro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Threat scan from the threats tab, against a store served on 127.0.0.1: known packages get 200,
 * the others 404.
 */
public class SearchThreatsFragmentTest extends AppTest {

    /**
     * Bound to loopback on a port the system picks (port 0); a new one is created before each test
     * and stopped after it.
     */
    private HttpServer store;
    /**
     * Package ids the server answers with 200; every other id gets 404. Each test fills it before
     * scanning, and the handler reads it on the server's thread.
     */
    private final Set<String> known = new HashSet<>();
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startStore() throws Exception {
        store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/store", exchange -> {
            // The query is taken to be id= followed by the package name, matching the link prefix
            // set in startScan.
            String id = exchange.getRequestURI().getQuery().substring("id=".length());
            // A length of -1 sends no body; the status code alone carries the answer.
            exchange.sendResponseHeaders(known.contains(id) ? 200 : 404, -1);
            exchange.close();
        });
        store.start();
    }

    @After
    public void stopStore() {
        store.stop(0);
    }

    @Test
    public void listsAppsUnknownToTheStoreAndUninstallsTheSelected() throws Exception {
        install("com.example.known", "Known", 0);
        install("com.example.alpha", "Alpha", 0);
        install("com.example.beta", "Beta", 0);
        // Neither the system app nor the known app should appear: only non-system apps that the
        // store answers 404 for are listed.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        known.add("com.example.known");

        RecyclerView list = scan();
        SuspiciousAppAdapter adapter = (SuspiciousAppAdapter) list.getAdapter();
        Set<String> listed = new HashSet<>();
        for (SuspiciousApp suspect : adapter.getListApps()) listed.add(suspect.getApplication().packageName);
        assertEquals(Set.of("com.example.alpha", "com.example.beta"), listed);
        assertEquals(2, list.getChildCount());

        // A row click selects its app; "select all" selects the rest.
        list.getChildAt(0).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).isChecked());
        main.findViewById(R.id.txt_select_all).performClick();
        // The 100 ms lets the rows rebind before the second checkbox is read.
        advance(100);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
        assertEquals(Set.of("Alpha", "Beta"), Set.of(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString()));

        main.findViewById(R.id.btn_delete_threats).performClick();
        List<String> asked = new ArrayList<>();
        // With both apps selected there are two uninstall requests, and after each one is answered
        // the adapter should hold one fewer app: 1, then 0.
        for (int rows = 1; rows >= 0; rows--) {
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
            // The data is a package: URI, so its scheme-specific part is the package name.
            String packageName = request.intent.getData().getSchemeSpecificPart();
            asked.add(packageName);
            // Removing the package before returning RESULT_OK makes the result look like a
            // finished uninstall.
            shadowOf(app.getPackageManager()).removePackage(packageName);
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
            advance(100);
            assertEquals(rows, adapter.getItemCount());
        }
        assertEquals(Set.of("com.example.alpha", "com.example.beta"), new HashSet<>(asked));
        List<Intent> deletes = new ArrayList<>();
        // Drains all later started intents, with the status screen expected first.
        assertScanStatus(started(deletes), R.string.threats_removed_successfully);
        // Both uninstall requests also show up among the plain started intents, which is what
        // deletes counts.
        assertEquals(2, deletes.size());
    }

    @Test
    public void allAppsKnownToTheStoreEndOnNoThreats() throws Exception {
        install("com.example.known", "Known", 0);
        known.add("com.example.known");

        scan();
        // An empty list is passed as the sink because no uninstall is expected.
        assertScanStatus(started(new ArrayList<>()), R.string.no_threats_detected);
    }

    @Test
    public void deleteWithoutSelectionOnlyAsksToSelect() throws Exception {
        install("com.example.alpha", "Alpha", 0);

        RecyclerView list = scan();
        assertEquals(1, list.getAdapter().getItemCount());
        main.findViewById(R.id.btn_delete_threats).performClick();
        advance(100);

        // The prompt is checked as literal text, not through a string resource.
        assertEquals("Please select an application to uninstall", ShadowToast.getTextOfLatestToast());
        List<Intent> deletes = new ArrayList<>();
        started(deletes);
        assertTrue(deletes.isEmpty());
        // The single suspect is still listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void storeUnreachableEndsOnScanFailedNotNoThreats() throws Exception {
        install("com.example.alpha", "Alpha", 0);
        // With the server stopped, every request fails to connect, and the scan must report
        // failure rather than no threats.
        store.stop(0);

        scan();
        assertScanStatus(started(new ArrayList<>()), R.string.threats_scan_failed);
    }

    @Test
    public void closingTheAppWhileTheResultsWaitDoesNotCrash() throws Exception {
        SearchThreatsFragment fragment = startScan();
        // Nothing to check: the scan is done at once, and the dialog waits out its 6 s.
        Thread.sleep(300);
        advance(100);
        // After 300 ms of real time and 100 ms of advanced time, the dialog is still waiting out
        // its minimum.
        assertTrue(fragment.getProgress().isShowing());
        controller.pause().stop().destroy();
        // 7000 ms takes the clock past the 6 s minimum, so the pending close runs after the
        // activity is gone; the test passes if nothing throws.
        advance(7000);
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.name = label;
        // Setting nonLocalizedLabel makes the label show exactly as given, without a string
        // resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the threats tab, points the store at the local server and taps scan. */
    private SearchThreatsFragment startScan() throws Exception {
        // TYPE_SCAN 4 opens the threats tab, as MainActivityTest also checks.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TYPE_SCAN", 4)).setup();
        main = controller.get();
        advance(500);
        SearchThreatsFragment fragment = main.searchThreatsFragment;
        // The link is a private declared field, so it is set by reflection after setAccessible;
        // the fragment appends the package name after id=.
        Field storeLink = SearchThreatsFragment.class.getDeclaredField("GOOGLE_PLAY_LINK_APP");
        storeLink.setAccessible(true);
        // The port is read back from the server because it was bound to port 0.
        storeLink.set(fragment, "http://127.0.0.1:" + store.getAddress().getPort() + "/store?id=");

        main.findViewById(R.id.bt_clean).performClick();
        advance(100);
        assertTrue(fragment.getProgress().isShowing());
        return fragment;
    }

    /** Scans and waits for the result. */
    private RecyclerView scan() throws Exception {
        SearchThreatsFragment fragment = startScan();
        // The requests run on real IO threads; the dialog stays up for at least 6 s.
        long deadline = System.currentTimeMillis() + 20_000;
        while (fragment.getProgress().isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Each pass also advances the clock so results posted from the IO threads get handled.
            advance(100);
        }
        assertFalse(fragment.getProgress().isShowing());
        // A further 200 ms lets the list lay out its rows before it is returned.
        advance(200);
        return main.findViewById(R.id.recycler_suspect);
    }

    /** Checks the last screen opened (the newest comes first) is the scan status with the message, and the scan screen is gone. */
    private void assertScanStatus(List<Intent> started, int message) {
        Intent intent = started.get(0);
        assertEquals(ScanStatusActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SearchThreats", intent.getAction());
        assertEquals(main.getString(message), intent.getStringExtra("message"));
        // Once the status screen has opened, the tab must show FragmentScanThreat again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentScanThreat);
    }

    /** The uninstall requests among the activities started since the last call. */
    private List<Intent> started(List<Intent> deletes) {
        List<Intent> started = new ArrayList<>();
        // Empties the queue each time, so the next call sees only later starts.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(intent);
            if (Intent.ACTION_DELETE.equals(intent.getAction())) deletes.add(intent);
        }
        return started;
    }
}
