// Stand-in for AMap's search SDK: a drive route answer (only walk routes are searched).
package com.amap.api.services.route;

public class DriveRouteResult {
}
