package model;

import java.util.ArrayList;

/**
 * Colors (ARGB ints) of the segments of the drawer's usage chart, in segment order.
 */
public class ColorList extends ArrayList<Integer> {
}
