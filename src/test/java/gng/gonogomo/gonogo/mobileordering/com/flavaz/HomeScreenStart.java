package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: Robolectric plays the host, launching the manifest's launcher activity
 * against the stand-in server; it prints the locations the home list shows and writes a
 * screenshot of the home screen to target/home-screen.png, and lists the map's markers.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        HomeMaps_Activity home = home();

        for (Business_Details_Model location : Business_Details_RecyclerAdapter.businessDetailsModelArrayList) {
            System.out.println("List: " + location.getName() + " | " + location.getAddress() + " | " + location.getAvailOtStr());
        }
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_map_mV)).getMapAsync(map ->
                map.getMarkers().forEach(marker -> System.out.println("Map: " + marker.getTitle() + " at " + marker.getPosition())));
        waitFor(() -> true);

        View screen = home.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
