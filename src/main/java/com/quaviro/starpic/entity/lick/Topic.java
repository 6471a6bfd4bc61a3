/*
 * Serializable minimal topic reference holding only an id and a title.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class Topic implements Serializable {

    public long id;

    public String title;
}
