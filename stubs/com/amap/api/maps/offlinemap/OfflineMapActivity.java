// Stand-in for AMap's offline download screen (com.amap.api.maps.offlinemap.OfflineMapActivity): a
// plain screen listing the catalogue's cities and their states.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("离线地图\n");
        for (OfflineMapCity city : OfflineMapManager.catalogueCities()) {
            text.append(city.getCity()).append(' ').append(city.getState()).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
