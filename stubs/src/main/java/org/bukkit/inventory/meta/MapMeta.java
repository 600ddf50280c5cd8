// Stand-in of the Paper server and API for running and testing the plug-in here.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.map.MapView;

public class MapMeta extends ItemMeta {
    private Color color;
    private MapView mapView;
    private String locationName;

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean hasMapView() {
        return mapView != null;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
