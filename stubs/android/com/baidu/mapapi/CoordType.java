// Stand-in for the Baidu Map SDK's CoordType: the coordinate types the map can work in.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
