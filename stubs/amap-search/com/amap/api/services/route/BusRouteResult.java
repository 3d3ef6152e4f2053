// Stand-in for AMap's search SDK: a bus route answer (only walk routes are searched).
package com.amap.api.services.route;

public class BusRouteResult {
}
