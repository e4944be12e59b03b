// Stand-in for com.mapabc.mapapi.Route (the MapABC map library has no jar served): the code only
// declares a list of it, so it has no members.
package com.mapabc.mapapi;

public class Route {
}
