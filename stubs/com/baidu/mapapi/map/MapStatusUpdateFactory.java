// Plain stand-in for the Baidu map SDK's MapStatusUpdateFactory (the real SDK is a native map
// renderer that can't run here).
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
