/*
 * Names ArrayList<Position> as a type of its own, adding no members.
 */
package com.garnolia.lib.mix.data.model;

import java.util.ArrayList;

public class PositionList extends ArrayList<Position> {

}
