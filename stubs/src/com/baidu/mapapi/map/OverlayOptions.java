// Stand-in for the Baidu Map SDK (map renderer): what can be added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
