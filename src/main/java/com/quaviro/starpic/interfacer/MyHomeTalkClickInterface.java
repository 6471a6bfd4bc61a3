/*
 * Abstract click listener whose two overloads, with and without a title, are empty, so a subclass
 * overrides only the one it needs.
 */
package com.quaviro.starpic.interfacer;

import java.util.ArrayList;

public abstract class MyHomeTalkClickInterface {
    public MyHomeTalkClickInterface() {
    }

    public void onHomeTalkClick(ArrayList<String> url, int position, String title) {
    }

    public void onHomeTalkClick(ArrayList<String> url, int position) {
    }

}
