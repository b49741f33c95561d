// Stand-in for the Baidu map SDK: a change of the map's view (not drawn by the stand-in map).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
