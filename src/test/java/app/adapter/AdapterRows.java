/*
 * A test helper that sets up a Robolectric activity, inflates adapter rows into it and reads their
 * text, visibility and drawables. It also runs a local HTTP server of generated PNG images for
 * image-loading tests. waitFor pumps the main looper so results posted from worker threads arrive.
 * close stops any server that serveImages started.
 */
package app.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Rows of an adapter in a Robolectric activity, and a local server of PNG images. */
class AdapterRows {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private HttpServer server;

    View row(Adapter adapter, int position) {
        // A null convertView forces a freshly inflated row on every call. The FrameLayout only
        // serves as the parent passed to getView.
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    static Drawable image(View row, int id) {
        return ((ImageView) row.findViewById(id)).getDrawable();
    }

    /** Width of the bitmap shown, or -1 when it is no loaded bitmap. */
    static int loadedWidth(Drawable drawable) {
        // A drawable created from a resource id has that id recorded. Only a bitmap not from a
        // resource (id -1) counts as loaded.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
                ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 5 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 10 ms sleep make the 5 s limit. The condition is checked once more after
        // the loop, so the result reflects the last idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Serves /WIDTHxHEIGHT.png as a PNG of that size; any other path is 404. Returns the base URL. */
    String serveImages() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The regex turns /40x30.png into "40 30". An unmatched path normally keeps no space,
            // splits into one part, and gets a 404.
            String[] size = exchange.getRequestURI().getPath().replaceAll("^/(\\d+)x(\\d+)\\.png$", "$1 $2").split(" ");
            if (size.length != 2) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Encodes a blank RGB image of the requested size fully in memory, so its exact length
            // can be sent in the headers.
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
