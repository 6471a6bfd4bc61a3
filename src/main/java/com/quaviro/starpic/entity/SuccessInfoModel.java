/*
 * Carries a request result in three public fields: success, message and rs.
 */
package com.quaviro.starpic.entity;

public class SuccessInfoModel {

    public boolean success;
    public String message;
    public int rs;
}
