/*
 * Plain holder for a success flag and five message strings, one per language suffix.
 */
package com.norvitix.snap.lib.network.models;

public class ForgetPasswordModel {
    public boolean success;
    public String messageLangTH;
    public String messageLangEN;
    public String messageLangID;
    public String messageLangTC;
    public String messageLangSC;
}
