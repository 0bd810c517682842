// Stand-in for AMap's BaseHoleOptions (com.amap.api.maps.model.BaseHoleOptions): a hole in a shape.
package com.amap.api.maps.model;

public abstract class BaseHoleOptions {
}
