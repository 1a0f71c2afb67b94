/*
 * Stand-in for the Tnk offerwall SDK (com.tnkfactory.ad.TnkLayout), which no registry serves.
 * Names the app's layout for the offerwall list and the id of the list inside it.
 */
package com.tnkfactory.ad;

public class TnkLayout {
    public final AdWall adwall = new AdWall();

    public static class AdWall {
        public int layout;
        public int idList;
    }
}
