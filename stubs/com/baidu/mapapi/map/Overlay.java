// Plain stand-in for the Baidu map SDK's Overlay (the real SDK is a native map renderer that
// can't run here): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
