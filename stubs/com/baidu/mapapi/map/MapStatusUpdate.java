// Plain stand-in for the Baidu map SDK's MapStatusUpdate (the real SDK is a native map renderer
// that can't run here): a change of the map's status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
