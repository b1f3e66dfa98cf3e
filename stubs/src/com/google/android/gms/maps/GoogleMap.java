// Stand-in for play-services-maps (not served; Google's map needs the Play services app): a map that keeps
// its markers and its camera and draws no tiles; a marker's info window (from the adapter, else its title
// and snippet) is shown in the map fragment's view.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.InfoWindowHost {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final ViewGroup surface;
    private InfoWindowAdapter infoWindowAdapter;
    private CameraUpdate camera;
    private View infoWindow;

    GoogleMap(ViewGroup surface) {
        this.surface = surface;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public final void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        // Contents are shown without the default window frame the real map draws around them.
        if (view == null && infoWindowAdapter != null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null) {
            TextView text = new TextView(surface.getContext());
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        if (infoWindow != null) surface.removeView(infoWindow);
        infoWindow = view;
        surface.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
