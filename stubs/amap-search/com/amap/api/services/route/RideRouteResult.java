// Stand-in for AMap's search SDK: a ride route answer (only walk routes are searched).
package com.amap.api.services.route;

public class RideRouteResult {
}
