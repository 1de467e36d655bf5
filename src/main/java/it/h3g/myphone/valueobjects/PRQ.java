/*
 * Holds one shared integer constant, 1, naming the home fragment's permission request.
 */
package it.h3g.myphone.valueobjects;

public class PRQ {
    public static final int HOME_FRAGMENT_PERMISSIONS = 1;
}
