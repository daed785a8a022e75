package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.StandInServer;

/** Runs each test class against the stand-in server, with a way to wait for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signed out with no order under way, as the app starts; activities set Helpers.settings in onCreate. */
    @Before
    public void resetApp() {
        Helpers.settings = AppApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        Helpers.setLoggedOut();
        Helpers.resetGlobalVariables();
    }

    /** Lets the screens' background work (AsyncTask.execute) finish within its own test. */
    @After
    public void finishBackgroundWork() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        TimeZone.setDefault(DEVICE_ZONE);
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads first). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the step with the server out of reach, as with no connection, until the condition holds. */
    static <T> T unreachable(Supplier<T> step, BooleanSupplier until) {
        String previous = System.getProperty("ordering.server");
        System.setProperty("ordering.server", "http://127.0.0.1:9");
        try {
            T result = step.get();
            waitFor(until);
            return result;
        } finally {
            System.setProperty("ordering.server", previous);
        }
    }

    /** Sets a private field of an object that the larger program's screens fill (checkout, menu). */
    static <T> T with(T object, String field, Object value) throws Exception {
        Field f = object.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(object, value);
        return object;
    }

    /** Signs in as the app does with a saved login: hollownestLogin, then pullUserDetail. */
    static void signIn() {
        Helpers.setLoggedIn("jrivera", "Tacos!2024");
        List<Boolean> done = new ArrayList<>();
        HznCalls.hollownestLogin(ok -> {
            done.add(ok);
            HznCalls.pullUserDetail(done::add);
        });
        waitFor(() -> done.size() == 2);
        assertEquals(List.of(true, true), done);
    }

    /** The home screen, once its list shows the locations. */
    static HomeMaps_Activity home() {
        return loaded(Robolectric.buildActivity(HomeMaps_Activity.class).setup());
    }

    static HomeMaps_Activity loaded(ActivityController<HomeMaps_Activity> controller) {
        RecyclerView list = controller.get().findViewById(R.id.home_map_list_rV);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** Fetches the merchant data into HomeMaps_Activity.globalBiz, as the home screen does. */
    static void fetchMerchant() {
        HomeMaps_Activity.globalBiz = new CustomObjects.Business(data(await(cb -> HznCalls.fetchMerchantData(cb::accept))));
    }

    static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> data(HashMap<String, Object> answer) {
        assertEquals(answer.toString(), true, answer.get("_success"));
        return (HashMap<String, Object>) answer.get("_data");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
